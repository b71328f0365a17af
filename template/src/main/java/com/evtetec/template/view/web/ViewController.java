/*
 * Serves view pages over HTTP by passing each request to a view service and returning its string
 * result, an Excel download or a redirect. Every handler except the template-path one first calls
 * setViewService with the "service" parameter, so a request can pick another IViewService bean by
 * name, and that choice stays in the field afterwards. View info is filtered by the current user's
 * visible view buttons.
 */
package com.evtetec.template.view.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.platform.constants.permission.ResourceAuthEnum;
import com.evtetec.platform.constants.permission.ResourceAuthGroupEnum;
import com.evtetec.platform.permission.annotation.HRequiresPermissions;
import com.evtetec.platform.permission.service.api.ResourceAuthValidate;
import com.evtetec.template.util.ExportExcelUtil;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.view.service.IViewService;
import com.evtetec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

@Controller
@Scope("prototype")
@RequestMapping("/horizon/view")
public class ViewController { 

    /**
     * Default service, used until setViewService replaces it with a named bean that then remains
     * in place.
     */
    @Resource(name="viewServiceImpl")
    private IViewService viewService;

    /**
     * Looks the name up in the current web application context and casts it to IViewService; a
     * blank name leaves the field unchanged.
     */
    private void setViewService(String beanName) {
        
        if(StringUtil.hasValue(beanName)){
            WebApplicationContext webContext = ContextLoader.getCurrentWebApplicationContext();
            IViewService vs  = (IViewService)webContext.getBean(beanName);
            // Only a non-null bean replaces the current service.
            if(null!=vs){
                viewService = vs;
            }
        }
    }
    
    @ResponseBody
    @RequestMapping("/getViewInfo.wf")
    public String getViewInfo(HttpServletRequest request) {
        setViewService(request.getParameter("service"));
        String viewId = request.getParameter("viewId");
        // Returned unchanged when viewId is blank, so the service is never called for an empty id.
        String result = "{\"result\":\"error\", \"message\":\"emptyView\"}";
        if (StringUtil.hasValue(viewId)) {
            // Collects the codes of view buttons the current user may visit, so the service can
            // limit the buttons it describes.
            List<String> authButtonList = ResourceAuthValidate.findUserResourceAuthList(HorizonCore.USER_ID.value(), ResourceAuthEnum.VISIT.getCode(),  
                    Lists.newArrayList(ResourceAuthGroupEnum.VIEWBUTTON.getCode()));
            result = viewService.getViewInfo(viewId, authButtonList);
        }
        return result;
    }

    @ResponseBody
    @RequestMapping(value = "/getViewDataInfo.wf",method=RequestMethod.POST)
    public String getViewDataInfo(HttpServletRequest request) {
        setViewService(request.getParameter("service"));
        // Stores the request in FormUtil before the service reads the parameter map.
        FormUtil.setRequest(request);
        @SuppressWarnings("rawtypes")
        Map parameterMap = request.getParameterMap();
        return viewService.getViewDataInfo(parameterMap);
    }

    @ResponseBody
    @RequestMapping("/getViewSingleGroupOptions.wf")
    public String getViewSingleGroupOptions(HttpServletRequest request) {
        setViewService(request.getParameter("service"));
        return viewService.getViewSingleGroupOptions(request.getParameterMap());
    }

    @ResponseBody
    @RequestMapping("/getViewMultipleGroupOptions.wf")
    public String getViewMultipleGroupOptions(HttpServletRequest request) {
        setViewService(request.getParameter("service"));
        return viewService.getViewMultipleGroupOptions(request.getParameterMap());
    }

    @ResponseBody
    @RequestMapping("/deleteData.wf")
    public String deleteData(HttpServletRequest request) {
        setViewService(request.getParameter("service"));
        // Copies only these five parameters; any absent one is stored as null.
        Map<String,String> param = Maps.newHashMap();
        param.put("tables",request.getParameter("tables"));
        param.put("conditions",request.getParameter("conditions"));
        param.put("type",request.getParameter("type"));
        param.put("softCondition",request.getParameter("softCondition"));
        param.put("dbIdentifier",request.getParameter("dbIdentifier"));
        return viewService.deleteData(param);
    }
    
    @RequestMapping("/viewExportExcel.wf")
    public void viewExportExcel(HttpServletRequest request, HttpServletResponse response) {
        setViewService(request.getParameter("service"));
        // The service must put a String[] under "head", an ArrayList of String[] rows under
        // "content" and a name under "fileName", or the casts below fail.
        Map map = viewService.getViewExportExcelData(request.getParameterMap());
        String[] head = (String[]) map.get("head");
        List<String[]> content = (ArrayList<String[]>) map.get("content");
        String fileName = map.get("fileName").toString();
        try {
            ExportExcelUtil.exportExcel(head,content,fileName, response);
        } catch (Exception e) {
            // Rethrows any export failure unchecked, so the handler needs no throws clause.
            throw new IllegalStateException("Excel export failed", e);
        }
        
    }
    
    /**
     * The permission check takes the viewId parameter as business id for the VISIT resource.
     */
    @HRequiresPermissions(bizId="viewId",resource=ResourceAuthEnum.VISIT)
    @RequestMapping("/getViewTemplatePath.wf")
    public String getViewTemplatePath(HttpServletRequest request,HttpServletResponse response){
        // Accepts the id under three spellings, tried in order viewId, viewid, VIEWID; the first
        // non-blank one wins.
        String viewId = request.getParameter("viewId");
        if(!StringUtil.hasValue(viewId)){
            viewId = request.getParameter("viewid");
            if(!StringUtil.hasValue(viewId)){
                viewId = request.getParameter("VIEWID");
            }
        }
        String path = viewService.getViewTemplatePath(viewId);
        // Picks the separator for the appended id: "list.jsp" becomes "list.jsp?viewId=7", while
        // "list.jsp?m=1" becomes "list.jsp?m=1&viewId=7".
        if(path.contains("?")){
            path = path +"&";
        }else {
            path = path +"?";
        }
        path =path + "viewId="+viewId;
        try {
            // A failed redirect is only printed to standard error, and the handler still returns
            // null.
            response.sendRedirect(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
