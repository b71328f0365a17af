/*
 * Loads a view's group definitions and builds the query that lists the distinct values of one
 * grouping field, for the single-group filter. getViewGroupsByViewId runs a one-parameter select
 * on the group table and maps rows to ViewGroup. getViewSingleGroupOptions starts its parameter
 * list with a copy of the view's WHERE values, and getViewGroupFieldOptionsSql appends one more
 * value to that list for each non-empty parent filter. The SQL text and the parameter list must
 * therefore stay in the same order. The target database is chosen by dbIdentifier.
 */
package com.evtetec.template.view.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.db.Access;
import com.evtetec.template.view.dao.IViewGroupDao;
import com.evtetec.template.view.entity.ViewGroup;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ViewGroupDaoImpl implements IViewGroupDao {

    @Override
    public List<ViewGroup> getViewGroupsByViewId(String viewId, String dbIdentifier) {
        String sql = "SELECT * FROM TF_HORIZON_VIEW_GROUP WHERE VIEWID=?";
        List<String> list = Lists.newArrayList();
        list.add(viewId);
        return Access.getMultiObject(sql, list, ViewGroup.class, dbIdentifier);
    }

    @Override
    public List<Map> getViewSingleGroupOptions(Map<String, String> param, List<String> viewWherePara) {
        // 先是 WHERE 语句中 ? 的参数值
        List<String> sqlPara = Lists.newArrayList(viewWherePara);
        String sql = getViewGroupFieldOptionsSql(param, sqlPara);
        return Access.getMultiMap(sql, sqlPara, param.get("dbIdentifier"));
    }


    /**
     * Example with fieldName "T.DEPT": the inner select is CASE WHEN T.DEPT IS NULL OR T.DEPT=''
     * THEN 'VIEW_GROUP_VALUE_EMPTY' ELSE T.DEPT END DEPT, so null and empty values collapse into
     * one option. The outer DISTINCT removes duplicates and the result is ordered by A.DEPT.
     */
    private String getViewGroupFieldOptionsSql(Map<String, String> param, List<String> sqlPara) {
        String fieldName = param.get("fieldName");
        StringBuilder sql = new StringBuilder("SELECT DISTINCT A.* FROM (SELECT ");
        sql.append(" CASE WHEN ");
        sql.append(fieldName);
        sql.append(" IS NULL OR ");
        sql.append(fieldName);
        sql.append("='' THEN 'VIEW_GROUP_VALUE_EMPTY' ");
        sql.append(" ELSE ");
        sql.append(fieldName);
        sql.append(" END ");
        // The alias is the last dot-separated segment of the field expression, so the outer query
        // can refer to it as A.<alias>.
        sql.append(fieldName.split("\\.")[fieldName.split("\\.").length - 1]);
        sql.append(" FROM ");
        // FROM 视图
        sql.append(param.get("viewFrom"));
        // 没有where语句时，需要拼接1=1
        if (!sql.toString().toLowerCase().contains(" where ")) {
            // The check runs on the whole text built so far, lower-cased, including viewFrom. If
            // the FROM fragment already contains " where ", no 1=1 is added and the following AND
            // clauses extend that condition.
            sql.append(" WHERE 1=1 ");
        }
        // WHERE 语句
        if (StringUtil.hasValue(param.get("viewWhere"))) {
            sql.append(" AND ");
            sql.append(param.get("viewWhere"));
        }
        // 上级选项的选项或选项值筛选
        String parentFieldNames = param.get("parentFieldNames");
        if (StringUtil.hasValue(parentFieldNames)) {
            String[] parentFieldNameArr = parentFieldNames.split(";");
            String parentTexts = param.get("parentTexts");
            // The -1 limit keeps trailing empty entries, so "X;" gives ["X", ""]. parentTexts must
            // hold at least as many ;-separated entries as parentFieldNames, because they are read
            // by the same index.
            String[] parentTextArr = parentTexts.split(";", -1);
            int iLen = parentFieldNameArr.length;
            for (int i = 0; i < iLen; i++) {
                // An empty parent text matches rows whose parent column is null or '', and it adds
                // no parameter value.
                if (parentTextArr[i].equals("")) {
                    sql.append(" AND ( ");
                    sql.append(parentFieldNameArr[i]);
                    sql.append(" IS NULL OR ");
                    sql.append(parentFieldNameArr[i]);
                    sql.append("='' ) ");
                } else {
                    sql.append(" AND ");
                    sql.append(parentFieldNameArr[i]);
                    sql.append(" = ? ");
                    // Each value is added in the same order as its ? mark, after the WHERE values
                    // copied in by the caller.
                    sqlPara.add(parentTextArr[i]);
                }
            }
        }
        // GROUP BY 语句
        if (StringUtil.hasValue(param.get("viewGroup"))) {
            sql.append(" GROUP BY ").append(param.get("viewGroup"));
        }
        // groupOrder is appended as given after the alias, for example "DESC".
        sql.append(" ) A ORDER BY A.").append(fieldName.split("\\.")[fieldName.split("\\.").length - 1]);
        if (StringUtil.hasValue(param.get("groupOrder"))) {
            sql.append(" ").append(param.get("groupOrder"));
        }
        return sql.toString();
    }
}
