/*
 * Exposes two JSON endpoints over the serial-number service, both keyed by the serialnoid request
 * parameter: one fetches the number a rule produces and the other resets that rule. Each builds a
 * map with state and message keys and serializes it with JsonUtil. The service's answer alone
 * decides between success and error.
 */
package com.evtetec.template.common.web;

import com.google.common.collect.Maps;
import com.evtetec.core.common.controller.SuperController;
import com.evtetec.template.common.service.IAutoNumberService;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/horizon/template")
public class AutoNumberController extends SuperController {

    @Autowired
    private IAutoNumberService autoNumberService;

    /**
     * 根据流水号ID,获取流水号
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return 流水号
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/manualnumber.wf")
    public String getManualNumber(HttpServletRequest request, HttpServletResponse response) {
        // A missing serialnoid parameter reaches the service as null; no check is made here.
        String serialNoId = request.getParameter("serialnoid");
        String serialNo = autoNumberService.getSerialNumbers(serialNoId);
        Map<String, Object> resultMap = Maps.newHashMap();
        // Null and the empty string both count as failure, so a rule that yields an empty number
        // is reported as an error.
        if (null != serialNo && !"".equals(serialNo)) {
            resultMap.put("state", "success");
            resultMap.put("result", serialNo);
            resultMap.put("message", "");
        } else {
            resultMap.put("state", "error");
            // Even on failure the result key is filled, here with the value of DateUtil.getNow,
            // alongside state error and the rule-check message.
            resultMap.put("result", DateUtil.getNow());
            resultMap.put("message", "确认编号规则是否存在");
        }
        return JsonUtil.toJson(resultMap);
    }

    /**
     * 根据流水号ID重置流水号
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return 重置结果json
     */
    @ResponseBody
    @RequestMapping(value = "/formdata/resetnumber.wf")
    public String resetSerialNumber(HttpServletRequest request, HttpServletResponse response) {
        String serialNoId = request.getParameter("serialnoid");
        // Only the boolean from the service decides the reply, and no result key is written,
        // unlike the fetch endpoint above.
        boolean isReset = autoNumberService.resetSerialNumber(serialNoId);
        Map<String, Object> resultMap = Maps.newHashMap();
        if (isReset) {
            resultMap.put("state", "success");
            resultMap.put("message", "");
        } else {
            resultMap.put("state", "error");
            resultMap.put("message", "确认编号规则是否存在");
        }
        return JsonUtil.toJson(resultMap);
    }
}
