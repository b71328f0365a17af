package com.evtetec.template.data.service;

import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;

import java.util.List;

/**
 * Fills in form field defaults before display. Values wrapped in "|" are replaced with user,
 * department, organization, date or tenant values. File and image fields also get default
 * extensions and a maximum length when their own are empty.
 */
public interface IFormDataDefaultService {
    
    /**
     * 替换表单字段中的默认值
     * @param forms
     */
    public void replaceDefaultValue(Form... forms);
    
    /**
     * 替换表单字段中的默认值，并设置字段展现类型为非系统字段的只读
     * @param replaceDefault 是否替换表单字段默认值
     * @param resetFieldStyle 是否替换表单字段展现方式（将可编辑设置为非系统字段的只读）
     * @param form
     */
    public void replaceDefaultValue(boolean replaceDefault, boolean resetFieldStyle, Form form);
    
    /**
     * 动态设置表单字段的每种文件允许大小以及支持的文件扩展名称<br>
     * 如果字段的允许大小或者支持文件扩展名称为空，进行下一步动作<br>
     * 	根据字段类型差分文件字段和图片字段<br>
     * 	如果为文件字段，则默认值为：系统允许的文件扩展名，长度为：系统配置文件最大值<br>
     * 	如果为图片字段，则默认值为：系统允许的图片扩展名，长度为：系统配置文件最大值<br>
     * @param formField
     */
    public void setFileExtensionsAndMaxLength(FormField formField);
    
    /**
     * 动态设置表单字段的每种文件允许大小以及支持的文件扩展名称<br>
     * 如果字段的允许大小或者支持文件扩展名称为空，进行下一步动作<br>
     * 	根据字段类型差分文件字段和图片字段<br>
     * 	如果为文件字段，则默认值为：系统允许的文件扩展名，长度为：系统配置文件最大值<br>
     * 	如果为图片字段，则默认值为：系统允许的图片扩展名，长度为：系统配置文件最大值<br>
     * @param formFields
     */
    public void setFileExtensionsAndMaxLength(List<FormField> formFields);
    
}
