/*
 * Serves as a FreeMarker directive, registered as the Spring bean "autoNumberTag", that asks the
 * injected numbering service for a serial number keyed by the "numbval" attribute. It publishes
 * that number under the name given by "var", then renders the tag body, which can read it.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.evtetec.template.common.service.IAutoNumberService;

import freemarker.core.Environment;
import freemarker.template.SimpleCollection;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>Title: AutoNumberDirective</p>
 * <p>Description: 自动计算获取编号</p>
 *
 */
@Component("autoNumberTag")
public class AutoNumberDirective extends BaseDirective {
    @Autowired
    private IAutoNumberService autoNumberService;

    @SuppressWarnings("rawtypes")
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        String numbval = getAttribute(params, "numbval");
        String var = getAttribute(params, "var");
        List<List<String>> dataList = Lists.newArrayList();
        List<String> list = Lists.newArrayList();

        // Every render of this tag asks the service for a number. The result is wrapped as a
        // one-element list inside a one-element list.
        String serialNo = this.autoNumberService.getSerialNumbers(numbval);
        list.add(serialNo);

        dataList.add(list);
        // Set as a global variable, so the value stays visible after the body ends, and a later
        // use with the same var name replaces it.
        env.setGlobalVariable(var, new SimpleCollection(dataList));
        // The body renders only after the variable is set, so it sees this call's number.
        body.render(env.getOut());
    }
}
