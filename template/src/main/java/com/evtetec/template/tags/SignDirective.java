/*
 * FreeMarker directive that formats a stored signature value for a template. It reads def and var,
 * and when def has a value it unescapes it and passes it to the sign service. The returned list of
 * maps is published as the global variable var before the body renders; when def is empty, var
 * still receives an empty collection.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.evtetec.template.common.service.ISignService;
import com.evtetec.utils.StringUtil;

import freemarker.core.Environment;
import freemarker.template.SimpleCollection;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("signTag")
public class SignDirective extends BaseDirective {
    @Autowired
    private ISignService iSignService;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        String var = getAttribute(params, "var");
        String def = getAttribute(params, "def");
        List<Map<String, String>> dataList = Lists.newArrayList();
        if (StringUtil.hasValue(def)) {
            // HTML4 entities are decoded first, so a value stored escaped, such as "&amp;" for
            // "&", reaches formatSign in raw form.
            def = StringEscapeUtils.unescapeHtml4(def);
            dataList = iSignService.formatSign(def);
        }
        env.setGlobalVariable(var, new SimpleCollection(dataList));
        body.render(env.getOut());
    }
}
