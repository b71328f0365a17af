/*
 * Resolves FreeMarker templates by form key and, at startup, registers custom directive models as
 * shared variables on the injected Configuration. getTemplate picks a path by run mode. In
 * development mode it clears the Configuration's template cache and loads the template again on
 * every call. In other modes it reads the application cache from CacheFactory, loading and storing
 * the template on a miss. Both paths load with the Configuration's locale and UTF-8. Tags set
 * after init are not registered unless init runs again.
 */
package com.evtetec.template.core;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.utils.HorizonPorps;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateDirectiveModel;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("templetContext")
public class HorizonFormContext {

    /**
     * Injected by bean name; getTemplate, the cache path and getLocale all call it directly.
     */
    @Resource(name = "freemarker")
    private Configuration freemarker;

    /**
     * Maps directive names to models; when it was never set, init registers nothing.
     */
    private Map<String, TemplateDirectiveModel> tags;

    private static final String ENCODING = "UTF-8";

    @PostConstruct
    public void init() {
        if (tags == null) {
            return;
        }
        for (String key : tags.keySet()) {
            // As shared variables, the directives can be called by their key from any template
            // this Configuration processes.
            freemarker.setSharedVariable(key, tags.get(key));
        }
    }

    /**
     * 获取模板
     * 
     * @param formKey
     * @return
     */
    public Template getTemplate(String formKey) {
        // A null key is rejected here with HorizonFormException instead of being passed to
        // FreeMarker.
        if ( formKey == null ) {
            throw new HorizonFormException("表单唯一标识称为 null");
        }
        try {
            boolean isDev = HorizonPorps.isDevelopRunMode();
            Template template = null;
            Locale locale = null;
            if (isDev) {
                // dev模式下缓存处理
                locale = getLocale();
                // Clearing the whole cache makes FreeMarker go back to its template loader, so
                // edited templates show without a restart, at the cost of a reload on each call.
                freemarker.clearTemplateCache();
                template = freemarker.getTemplate(formKey, locale, ENCODING);

            } else {
                template = this.getTemplateFromCache(formKey);
            }
            return template;
        } catch (IOException e) {
            throw new HorizonFormException("ConfigurationInfo配置错误：(product:生产模式，develop:开发模式)");
        }
    }

    /**
     * 从缓存中获取
     * 
     * @param formKey
     * @return
     */
    private Template getTemplateFromCache(String formKey) {
        ICache cache = CacheFactory.getCache();
        try {
            Template template = cache.get(formKey, Template.class);
            // On a miss the template is loaded and stored under formKey, so later calls reuse that
            // instance for as long as the cache keeps it.
            if ( template == null ) {
                Locale locale = getLocale();
                template = freemarker.getTemplate(formKey, locale, ENCODING);
                cache.put(formKey, template);
            }
            return template;
        } catch (IOException e) {
            throw new HorizonFormException("从缓存中读取ftl模板");
        }
    }

    /**
     * @return the freemarker
     */
    public Configuration getFreemarker() {
        return freemarker;
    }

    /**
     * @param freemarker the freemarker to set
     */
    public void setFreemarker(Configuration freemarker) {
        this.freemarker = freemarker;
    }

    /**
     * This is the Configuration's locale, not one taken from a request.
     */
    public Locale getLocale() {
        return freemarker.getLocale();
    }

    /**
     * @return the tags
     */
    public Map<String, TemplateDirectiveModel> getTags() {
        return tags;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(Map<String, TemplateDirectiveModel> tags) {
        this.tags = tags;
    }

}
