/*
 * Receives a form save request over HTTP and passes every request parameter to the form data
 * service. It then writes the service's result map back as a JSON string in the response body.
 */
package com.evtetec.template.data.web;

import com.evtetec.core.common.controller.SuperController;
import com.evtetec.template.data.service.IFormDataService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <b>function:</b>FormData 数据表单管理
 * @file FormDataController.java
 */
@Controller
@RequestMapping("/horizon/template")
public class FormDataController extends SuperController {

    @Autowired
    private IFormDataService formDataService;

   /**
     * <b>function:</b>保存表单数据，返回json结果
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping("/formdata/save.wf")
    public String saveData(HttpServletRequest request){
        // The parameter map holds each parameter's values as an array, so repeated fields reach
        // the service with all their values.
        Map<String,String[]> paraMap=request.getParameterMap();
        Map<String,Object> resultMap=formDataService.saveFormData(paraMap);
        // renderJson, inherited from the controller base class, turns the result map into the
        // response text.
        return renderJson(resultMap);
    }

}
