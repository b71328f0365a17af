package com.evtetec.template.form.dao;

import com.evtetec.template.form.entity.FieldModify;

import java.util.List;
import java.util.Map;

/**
 * <b>function:</b>表单字段修改DAO
 * @file IFormFieldModifyDao.java
 * @package com.evtetec.template.form.dao
 */
public interface IFormFieldModifyDao{
    /**
     * <b>function:</b>保存表单字段修改
     * @param modifys
     */
    public void save(List<FieldModify> modifys);

    /**
     * <b>function:</b>生成更新表单数据的sql语句及参数
     * @param modifys
     * @return
     */
    public Map<String,List<Object>> saveSql(List<FieldModify> modifys);

    /**
     * 获取某表中某ID下字段的修改历史
     * <b>function:</b>
     * @param formId
     * @param dataId
     * @return
     */
    public List<FieldModify> findModifys(String formId,String dataId);


    /**
     * 获取表单字段修改历史
     * <b>function:</b>
     * @param modifys   参数表名与主键值
     * @return
     */
    public List<FieldModify> findModifys(List<FieldModify> modifys);

}
