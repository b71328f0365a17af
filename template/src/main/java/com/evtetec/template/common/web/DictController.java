/*
 * Serves dictionary data to pages: one endpoint returns a dictionary's entries by ID as a JSON
 * array, and the other splits a semicolon-separated parameter into lookup values and returns
 * whatever text the service builds for the lower-level data. The split list, type, dictId and
 * connField request parameters are passed to the service unchanged.
 */
package com.evtetec.template.common.web;

import com.google.common.base.Splitter;
import com.evtetec.core.common.controller.SuperController;
import com.evtetec.template.common.service.IDictService;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dict")
public class DictController extends SuperController {

    @Resource
    private IDictService dictService;

    @ResponseBody
    @RequestMapping("/getDictInfo.wf")
    public String getDictInfo(HttpServletRequest request) {
        String dictId = request.getParameter("dictId");
        List<Map<String, String>> lsDicts = dictService.getDictInfo(dictId,null,null);
        String jsonDicts = null;
        // A null or empty list makes the method return null rather than an empty JSON array, so
        // callers must handle a missing body.
        if (null != lsDicts && !lsDicts.isEmpty()) {
            jsonDicts = JsonUtil.toJson(lsDicts);
        }
        return jsonDicts;
    }

    /**
     * 获取下级的数据
     *
     * @param request HttpServletRequest
     * @return json
     */
    @ResponseBody
    @RequestMapping("/getRelationData.wf")
    public String getRelationData(HttpServletRequest request) {
        String param = request.getParameter("param");
        // Splits on semicolons and trims each piece, e.g. "a; b" gives ["a", "b"]; when hasValue
        // rejects param the list is the immutable empty list.
        List<String> params = StringUtil.hasValue(param) ? Splitter.on(";").trimResults().splitToList(param) : Collections.emptyList();
        String type = request.getParameter("type");
        String dictId = request.getParameter("dictId");
        String connField = request.getParameter("connField");
        // The service's string is returned as is, so its format is the response format.
        return dictService.getRelationData(params, type, dictId, connField);
    }
}
