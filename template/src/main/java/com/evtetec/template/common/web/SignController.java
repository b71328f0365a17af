/*
 * Exposes one endpoint that passes the password request parameter to the sign service and returns
 * the string it produces as the response body.
 */
package com.evtetec.template.common.web;

import com.evtetec.core.common.controller.SuperController;
import com.evtetec.template.common.service.ISignService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/sign")
public class SignController extends SuperController {

	@Resource
	private ISignService iSignService;

	@ResponseBody
	@RequestMapping("/getSign.wf")
	public String getSign(HttpServletRequest request){
		// A missing parameter reaches the service as null; no check is made here.
		String password = request.getParameter("password");
		return iSignService.getSign(password);
	}
}
