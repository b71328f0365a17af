package com.evtetec.template.core;

import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.util.HtmlFormHapper;

import freemarker.cache.TemplateLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * TemplateLoader that turns form keys into templates. Names without ".ftl" are treated as form
 * keys, and the form body is built from the stored form HTML.
 */
@Component("templetLoader")
public class HorizonFormLoader implements TemplateLoader {

    @Autowired
    private IFormService formService;

    // Per thread: a request's body lookup follows its own form's lookup on the same thread.
    private final ThreadLocal<String> formId = new ThreadLocal<>();

    /* （非 Javadoc）
     * @see freemarker.cache.TemplateLoader#closeTemplateSource(java.lang.Object)
     */
    @Override
    public void closeTemplateSource(Object src) throws IOException {
        if (src instanceof InputStreamReader) {
            ((InputStreamReader) src).close();
        }
    }

    /* （非 Javadoc）
     * @see freemarker.cache.TemplateLoader#findTemplateSource(java.lang.String)
     */
    @Override
    public Object findTemplateSource(String fileName) throws IOException {

        // fileName到时候可以当作form_key去加载ftl文件
        fileName = FormUtil.replaceStringNotUnix(fileName,
                "_zh_cn", "");
        // The locale suffixes that FreeMarker's localized lookup adds to the name are removed, so
        // the rest is the form key or path.
        fileName = FormUtil.replaceStringNotUnix(fileName,
                "_en_us", "");
        // Form keys are mapped to fixed wrapper templates. A plain key becomes formId and loads
        // index.ftl. A key with "W_" is a sub form: formId is the second "_" part (e.g. "W_123"
        // gives "123") and form.ftl is loaded. Names already ending in ".ftl" keep the formId
        // stored by this thread's previous lookup.
        if (fileName.lastIndexOf(".ftl") == -1) {
            if (fileName.indexOf("W_") == -1) {
                // formId
                this.formId.set(fileName);
                fileName = "com/evtetec/template/ftl/index.ftl";
            }
            else {
                // 子表单
                this.formId.set(fileName.split("_")[1]);
                fileName = "com/evtetec/template/ftl/form.ftl";
            }
        }
        return getTemplateStreamReader(fileName, this.formId.get());
    }

    /**
     * Names with "body" after the first character return the form HTML as a StringBuilder. Other
     * names resolve as Spring resources. Only the first match is read, as UTF-8. If nothing
     * matches, null is returned, which FreeMarker treats as not found.
     */
    private Object getTemplateStreamReader(String fileName, String formId)
            throws IOException {
        /*
         * 直接获取表单的HtmlCode
         */
        if (fileName.indexOf("body") > 0) {
            // fragment引用body.ftl
            return bodyHtml(formId);
        }

        PathMatchingResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = patternResolver.getResources(fileName);
        InputStreamReader in = null;
        if (resources != null && resources.length > 0) {
            in = new InputStreamReader(resources[0].getInputStream(), "UTF-8");
        }
        return in;
    }

    /**
     * 根据表单ID，获取对应核心内容（替换宏代码），返回的html就是freemaker引用body.ftl的内容。
     * 
     * @param formId
     * @return
     */
    private Object bodyHtml(String formId) {

        // 获得表单对象
        Form form = formService.singleForm(formId);
        String html = form.getHtmlCode();

        // 获得宏代码映射
        Map<String, String> mapMacro = HtmlFormHapper.getHtmlMacroMap(form);

        // 替换宏代码：将[]中的内容替换成html代码。
        String regEx_attr = "\\[([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)\\]";
        Pattern pattern = Pattern
                .compile(regEx_attr, Pattern.CASE_INSENSITIVE);
        // Tokens look like "[table.field]". The lookup key is formId + "_" + the whole match,
        // brackets included, e.g. formId "F1" and "[T1.NAME]" give "F1_[T1.NAME]". Tokens with no
        // mapping become empty text. The replacement is quoted, so '$' and '\' stay as they are.
        Matcher matcher = pattern.matcher(html);
        StringBuffer sb = new StringBuffer();
        String srcStr = "", tarStr = "";
        boolean result = matcher.find();
        while (result) {
            srcStr = formId + "_" + matcher.group();
            tarStr = mapMacro.get(srcStr);
            tarStr = null != tarStr ? tarStr : "";
            matcher.appendReplacement(sb, Matcher.quoteReplacement(tarStr));
            result = matcher.find();
        }
        matcher.appendTail(sb);

        html = sb.toString();

        // A StringBuilder is returned so getReader can tell it apart from a resource's
        // InputStreamReader.
        return new StringBuilder(html);
    }

    /* （非 Javadoc）
     * @see freemarker.cache.TemplateLoader#getLastModified(java.lang.Object)
     */
    @Override
    public long getLastModified(Object src) {
        // A constant 0 means FreeMarker never sees a source as changed. New form HTML shows only
        // after the template cache is cleared.
        return 0;
    }

    /* （非 Javadoc）
     * @see freemarker.cache.TemplateLoader#getReader(java.lang.Object, java.lang.String)
     */
    @Override
    public Reader getReader(Object src, String path) throws IOException {
        Reader br;
        // src is either the InputStreamReader of a resource or the StringBuilder from bodyHtml;
        // any other type fails the cast.
        if (src instanceof InputStreamReader) {
            br = new BufferedReader((InputStreamReader) src);
        }
        else {
            StringBuilder builder = (StringBuilder) src;
            br = new StringReader(builder.toString());
        }
        return br;
    }
}
