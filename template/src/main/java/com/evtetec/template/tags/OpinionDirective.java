/*
 * Spring-registered FreeMarker directive that gathers opinions for a form field and for a user and
 * gives them to the template body. It reads the dataId, field, userId and var attributes and
 * queries the opinion service. It packs the results into one map inside a one-element list and
 * publishes that list as the global variable named by var, then renders the body so the body can
 * read it.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.template.common.entity.Opinion;
import com.evtetec.template.common.service.IOpinionService;
import com.evtetec.utils.StringUtil;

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

@Component("opinionTag")
public class OpinionDirective extends BaseDirective {
    @Autowired
    private IOpinionService opinionService;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        String dataId = getAttribute(params, "dataId");
        String field = getAttribute(params, "field");
        String userId = getAttribute(params, "userId");
        String var = getAttribute(params, "var");

        List<Map<String, List<Opinion>>> dataList = Lists.newArrayList();
        Map<String, List<Opinion>> dataMap = Maps.newHashMap();
        if (StringUtil.hasValue(dataId)) {
            List<Opinion> opinons = opinionService.getFormOpinion(dataId, field);
            // The "opinion" key is added only when dataId has a value and the lookup returns a
            // non-empty list, so templates must test for it; "custorm" below is always put, even
            // if the service returns null.
            if (null != opinons && !opinons.isEmpty()) {
                dataMap.put("opinion", opinons);
            }
        }
        List<Opinion> custormOpinons = opinionService.getUserOpinion(userId);
        dataMap.put("custorm", custormOpinons);
        dataList.add(dataMap);
        env.setGlobalVariable(var, new SimpleCollection(dataList));
        body.render(env.getOut());
    }
}
