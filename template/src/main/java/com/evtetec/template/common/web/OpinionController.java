/*
 * Exposes one endpoint that deletes an opinion by the opinionId request parameter and replies with
 * the service's result as plain text.
 */
package com.evtetec.template.common.web;

import com.evtetec.core.common.controller.SuperController;
import com.evtetec.template.common.service.IOpinionService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/opinion")
public class OpinionController extends SuperController {

	@Resource
	private IOpinionService iOpinionService;

	@ResponseBody
	@RequestMapping(value = "/deleteOpinion.wf")
	public String deleteOpinion(HttpServletRequest request) {
		String opinionId = request.getParameter("opinionId");
		// String.valueOf turns whatever the service returns into the text of the reply body.
		return String.valueOf(iOpinionService.deleteOpinion(opinionId));
	}

}
