package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.Form;

import java.util.List;
import java.util.Map;

/**
 * <b>function:</b>表单访问数据库接口类
 *
 * @file IFormDao.java
 * @package com.evtetec.template.form.dao
 */
public interface IFormDao {

    /**
     * <b>function:</b> 根据id 获取表单
     *
     * @param formId
     * @return
     */
    public Form getForm(String formId);

    /**
     * <b>function:</b>获取多个表单
     *
     * @param formIds
     * @return
     */
    public List<Form> getForms(String... formIds);

    /**
     * <b>function:</b> 获取多个表单的表单开窗信息
     *
     * @param formIds
     * @return
     */
    public List<Map<String, String>> getSubFormInfo(String... formIds);

    /**
     * 根据数据源名称获取表单 （数据库表使用表单）
     * <b>function:</b>
     *
     * @param tableNames
     * @return
     */
    public List<Form> getFormsByTable(String... tableNames);

    /**
     * <b>function:</b>获取图形表单背景图片
     *
     * @param formId
     * @return
     */
    public byte[] getGraphicFBackpic(String formId);

    /**
     * <b>function:</b> 更新图形表单背景图片的服务路径
     *
     * @param formId
     * @param serverpath
     * @return
     */
    public boolean updateGraphicFBackpicServerPath(String formId, String serverpath);


    /**
     * <b>function:</b>获取表单模板路径
     *
     * @param formId
     * @return
     */
    public String getFormTemplatePath(String formId);
}
