/*
 * Reads view definitions and runs the list query that a view describes. getViewData and
 * getViewDataForExcel each build one SQL string through getQuerySql or getQuerySqlForExcel,
 * filling a parameter list in step with the "?" placeholders, then fetch either all rows or one
 * page through Access. The builders share setGroupSql and setSearchSql, which append AND clauses
 * and their parameters in place, so the order of the append calls fixes the parameter order. Both
 * builders finish by putting system and session values straight into the SQL text through
 * FormUtil.
 */
package com.evtetec.template.view.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.view.dao.IViewDao;
import com.evtetec.template.view.entity.View;
import com.evtetec.template.view.entity.ViewButton;
import com.evtetec.template.view.entity.ViewData;
import com.evtetec.template.view.entity.ViewField;
import com.evtetec.template.view.entity.ViewGroup;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ViewDaoImpl implements IViewDao {

    /**
     * Looks up one row by ID in the database named by dbIdentifier.
     */
    @Override
    public View getViewById(String viewId, String dbIdentifier) {
        String sql = "SELECT * FROM TF_HORIZON_VIEW WHERE ID=?";
        List<String> list = Lists.newArrayList();
        list.add(viewId);
        return Access.getSingleObject(sql, list, View.class, dbIdentifier);
    }

    @Override
    public Map<String, String> getViewTemplatePath(String viewId) {
        // Joins the view's FILENAME to a template ID and always runs on the current tenant's
        // identifier from HorizonCore, not on a passed one.
        String sql = "SELECT T.TEMPLATE_PATH FROM TF_HORIZON_VIEW V,TF_HORIZON_TEMPLATE T WHERE V.FILENAME = T.ID AND V.ID = ?";
        List<String> list = Lists.newArrayList();
        list.add(viewId);
        return Access.getSingleMap(sql, list, HorizonCore.TENANT_IDENTIFIER.value());
    }

    /**
     * 删除View产生的数据
     */
    @Override
    public boolean deleteData(Map<String, List<String>> sqlMap, String dbIdentifier) {
        // Each entry of sqlMap pairs a statement with its parameters; the whole batch is handed to
        // Access in one call.
        return Access.executeMultiUpdate(sqlMap, dbIdentifier);
    }

    /**
     * 得到View的数据
     */
    @Override
    public ViewData getViewData(View view) {
        ViewData viewData = new ViewData();
        List<String> sqlPara = Lists.newArrayList();
        String sql = getQuerySql(view, sqlPara);
        // A linenum of -1 means no paging: every row is fetched, and the total is just the list
        // size, with a null list counted as 0.
        boolean allRows = view.getLinenum() == -1;
        String identifier = view.getDbidentifier();
        List data = allRows ? Access.getMultiMap(sql, sqlPara, identifier)
                : Access.getPagingMap(sql, sqlPara, view.getPageStart(), view.getLinenum(), identifier);
        // When paging, the total comes from a separate count over the same SQL and parameters, so
        // it covers all matching rows, not only this page.
        int total = allRows ? (data == null ? 0 : data.size())
                : Access.getRsCount(sql, sqlPara, identifier);
        viewData.setData(data);
        viewData.setTotal(total);
        return viewData;
    }

    @Override
    public ViewData getViewDataForExcel(View view) {
        // Same flow as getViewData, but the SQL comes from getQuerySqlForExcel, which wraps the
        // query in an outer select so export ids and search filter on column aliases.
        ViewData viewData = new ViewData();
        List<String> sqlPara = Lists.newArrayList();
        String sql = getQuerySqlForExcel(view, sqlPara);
        String identifier = view.getDbidentifier();
        // linenum 为 -1 时查询全部数据，否则按 linenum 分页查询
        boolean allRows = view.getLinenum() == -1;
        List data = allRows ? Access.getMultiMap(sql, sqlPara, identifier)
                : Access.getPagingMap(sql, sqlPara, view.getPageStart(), view.getLinenum(), identifier);
        int total = allRows ? (data == null ? 0 : data.size())
                : Access.getRsCount(sql, sqlPara, identifier);
        viewData.setData(data);
        viewData.setTotal(total);
        return viewData;
    }

    /**
     * Builds two strings at once: sql is the full inner query, and outSql is the outer select list
     * that names only aliases. An empty field list returns "".
     */
    private String getQuerySqlForExcel(View view, List<String> sqlPara) {
        List<ViewField> viewFields = view.getViewFields();
        if (null == viewFields || viewFields.isEmpty()) {
            return "";
        }
        StringBuffer outSql = new StringBuffer("SELECT ");
        StringBuilder sql = new StringBuilder("SELECT ");
        // 设置DISTINCT属性来选择唯一的值
        if (view.getFilteflag().equals("1")) {
            sql.append(" DISTINCT ");
        }
        String viewExportExcelColumn = "";
        if (null != view.getViewButtons() && !view.getViewButtons().isEmpty()) {
            // The first bar-delimited value in viewCheckbox becomes an extra column aliased
            // checkbox; "|T.ID|" gives "T.ID checkbox". It is added only when the view has
            // buttons.
            List<String> list = FormUtil.getStringByReg(view.getViewCheckbox(), "\\|", "\\|");
            if (null != list && list.size() > 0) {
                sql.append(list.get(0)).append(" checkbox, ");
                outSql.append(" checkbox, ");
            }
        }
        for (ViewField viewField : viewFields) {
            // 判断是否是虚拟列
            if (viewField.getFieldname().toUpperCase().contains("NEWVIEWFIELD")) {
                // A field name containing NEWVIEWFIELD is a virtual column: a quoted text constant
                // is selected and given the field name as its alias.
                sql.append(" '").append(viewField.getFieldName()).append("' ");
                sql.append(viewField.getFieldname());
                outSql.append(" ").append(viewField.getFieldname());
            } else {
                sql.append(viewField.getFieldname());
                // 如果列有别名，则单独取出
                if (StringUtil.hasValue(viewField.getAsname())) {
                    sql.append(" ").append(viewField.getAsname());
                    outSql.append(" ").append(viewField.getAsname());
                } else {
                    // With no alias, the part after the last dot becomes the alias and is written
                    // back onto the field, so "T.NAME" gets "NAME" in outSql and in later search
                    // clauses.
                    String asName = viewField.getFieldname();
                    asName = asName.split("\\.")[asName.split("\\.").length - 1];
                    viewField.setAsname(asName);
                    outSql.append(" ").append(asName);

                }
                // Picks the column that export ids are matched against. VIEWEXPORTEXCELID always
                // wins; ID is taken only while nothing is chosen yet, so with fields ID then
                // VIEWEXPORTEXCELID the latter is used.
                if (viewField.getAsname().toUpperCase().equals("VIEWEXPORTEXCELID") ||
                        (viewField.getAsname().toUpperCase().equals("ID") && viewExportExcelColumn.equals(""))) {
                    viewExportExcelColumn = viewField.getAsname();
                }
            }
            sql.append(", ");
            outSql.append(", ");
        }
        // 移除SQL列表里面的最后一个','
        sql.deleteCharAt(sql.lastIndexOf(","));
        // Each field appended a trailing ", "; dropping the last comma leaves "SELECT A, B " in
        // both strings.
        outSql.deleteCharAt(outSql.lastIndexOf(","));
        // FROM视图
        sql.append(" FROM ");
        sql.append(view.getViewFrom());
        // Parameters are added in the order their clauses appear in the text: FROM, WHERE, group
        // menu, GROUP BY, ORDER BY, then the outer filters.
        sqlPara.addAll(view.getViewFromPara());
        sql.append(" WHERE 1=1 ");
        // WHERE条件
        if (StringUtil.hasValue(view.getViewWhere())) {
            sql.append(" AND ");
            sql.append(view.getViewWhere());
            sqlPara.addAll(view.getViewWherePara());
        }
        // 处理二级菜单作为查询条件时SQL的拼接
        setGroupSql(view, sql, sqlPara);
        // GROUP字段
        if (StringUtil.hasValue(view.getViewGroup())) {
            sql.append(" GROUP BY ");
            sql.append(view.getViewGroup());
            sqlPara.addAll(view.getViewGroupPara());
        }
        // 判断列头点击排序的情况
        if (StringUtil.hasValue(view.getSortColumn()) && isViewSortColumn(view, view.getSortColumn())) {
            sql.append(" ORDER BY ");
            sql.append(view.getSortColumn());
            sql.append(" ");
            sql.append(getSortDirection(view.getSortType()));
        } else if (StringUtil.hasValue(view.getViewOrder())) {
            // ORDER BY 字段
            sql.append(" ORDER BY ");
            sql.append(view.getViewOrder());
            sqlPara.addAll(view.getViewOrderPara());
        }


        // The inner query becomes derived table T, so the outer WHERE can only use the aliases
        // listed in outSql.
        sql = new StringBuilder(outSql.append(" FROM ( ").append(sql).append(" ) T WHERE 1=1 "));


        // 处理导出到excel的id
        if (StringUtil.hasValue(view.getViewExportExcelIds()) && !viewExportExcelColumn.equals("")) {
            // Ids are split on ";", each bound as its own placeholder: "1;2;3" gives "AND ( ID IN
            // ( ?, ?, ? ) )" with three parameters. When ids are given, the search clauses are not
            // added.
            sql.append(" AND ( ");
            sql.append(viewExportExcelColumn);
            sql.append(" IN ( ");
            String[] arr = view.getViewExportExcelIds().split(";");
            int iLen = arr.length;
            for (int i = 0; i < iLen; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                sqlPara.add(arr[i]);
            }
            sql.append(" ) ) ");
        } else if (view.getEnablequery() == 1) {
            // 判断是否开启了查询
            setSearchSql(view, sql, sqlPara, true);
        }
        String result = sql.toString();
        // System tokens go first because the session pass treats any remaining |name| as a session
        // key and replaces unknown keys with an empty string, which would erase tokens like
        // |userId|.
        result = FormUtil.systemCodeReplaceValue(result);
        result = FormUtil.sessionCodeReplaceValue(result);
        return result;

    }

    /**
     * Same select list and clauses as the export builder, but with no outer wrap, so search and
     * sort use the real column names.
     */
    private String getQuerySql(View view, List<String> sqlPara) {
        StringBuilder sql = new StringBuilder("SELECT ");
        // 设置DISTINCT属性来选择唯一的值
        if (view.getFilteflag().equals("1")) {
            sql.append(" DISTINCT ");
        }
        List<ViewButton> viewButtons = view.getViewButtons();
        if (viewButtons != null && !viewButtons.isEmpty()) {
            List<String> stringByReg = FormUtil.getStringByReg(view.getViewCheckbox(), "\\|", "\\|");
            if (stringByReg != null && !stringByReg.isEmpty()) {
                // 追加列:一般是数据表的ID列
                sql.append(stringByReg.get(0)).append(" checkbox, ");
            }
        }
        List<ViewField> viewFields = view.getViewFields();
        for (ViewField viewField : viewFields) {
            String fieldName = viewField.getFieldname();
            // 判断是否是虚拟列
            if (fieldName.toUpperCase().contains("NEWVIEWFIELD")) {
                sql.append(" '").append(fieldName).append("' ");
                sql.append(fieldName);
            } else {
                sql.append(fieldName);
                // 如果列有别名，则单独取出
                String fieldAsName = viewField.getAsname();
                if (StringUtil.hasValue(fieldAsName)) {
                    sql.append(" ").append(fieldAsName);
                } else {
                    // The derived alias is stored on the field, not added to the SQL, so it can
                    // still be matched by isViewSortColumn below.
                    String asName = fieldName.split("\\.")[fieldName.split("\\.").length - 1];
                    viewField.setAsname(asName);
                }
            }
            sql.append(", ");
        }
        // 移除SQL列表里面的最后一个,
        sql.deleteCharAt(sql.lastIndexOf(","));
        // FROM视图
        sql.append(" FROM ");
        sql.append(view.getViewFrom());
        sqlPara.addAll(view.getViewFromPara());
        sql.append(" WHERE 1 = 1 ");
        // WHERE条件
        if (StringUtil.hasValue(view.getViewWhere())) {
            sql.append(" AND ");
            sql.append(view.getViewWhere());
            sqlPara.addAll(view.getViewWherePara());
        }
        // 处理二级菜单作为查询条件时SQL的拼接
        setGroupSql(view, sql, sqlPara);
        // 判断是否开启了查询
        if (view.getEnablequery() == 1) {
            // Search runs before GROUP BY here, so its parameters follow the group menu ones and
            // come before the GROUP BY and ORDER BY parameters.
            setSearchSql(view, sql, sqlPara, false);
        }
        // GROUP BY 字段
        String viewGroup = view.getViewGroup();
        if (StringUtil.hasValue(viewGroup)) {
            sql.append(" GROUP BY ");
            sql.append(view.getViewGroup());
            sqlPara.addAll(view.getViewGroupPara());
        }
        // 列点击排序
        if (StringUtil.hasValue(view.getSortColumn()) && isViewSortColumn(view, view.getSortColumn())) {
            // The clicked column text goes into the SQL only after isViewSortColumn matched it,
            // and the direction is limited to ASC or DESC; otherwise the configured order and its
            // parameters apply.
            sql.append(" ORDER BY ");
            sql.append(view.getSortColumn());
            sql.append(" ");
            sql.append(getSortDirection(view.getSortType()));
        } else if (StringUtil.hasValue(view.getViewOrder())) {
            // ORDER BY 字段
            sql.append(" ORDER BY ");
            sql.append(view.getViewOrder());
            sqlPara.addAll(view.getViewOrderPara());
        }
        String result = sql.toString();
        result = FormUtil.systemCodeReplaceValue(result);
        result = FormUtil.sessionCodeReplaceValue(result);
        return result;
    }

    /**
     * 排序列须为视图中配置的列名或别名
     */
    private boolean isViewSortColumn(View view, String column) {
        // After trimming, the column must equal a configured field name or non-empty alias,
        // ignoring case; a null field list gives false.
        List<ViewField> viewFields = view.getViewFields();
        if (viewFields == null) {
            return false;
        }
        String target = column.trim();
        for (ViewField viewField : viewFields) {
            if (target.equalsIgnoreCase(viewField.getFieldname())
                    || (StringUtil.hasValue(viewField.getAsname()) && target.equalsIgnoreCase(viewField.getAsname()))) {
                return true;
            }
        }
        return false;
    }

    private String getSortDirection(String sortType) {
        // Null, blank or any text other than DESC in any case gives ASC.
        return sortType != null && "DESC".equalsIgnoreCase(sortType.trim()) ? "DESC" : "ASC";
    }

    /**
     * 处理二级菜单作为查询条件时查询字段值的拼接
     */
    private void setGroupSql(View view, StringBuilder sql, List<String> sqlPara) {
        // 2级菜单作为查询条件时，SQL处理
        int groupType = view.getGrouptype();
        String groupField = view.getGroupfield();
        String groupFieldValue = view.getGroupFieldValue();
        List<ViewGroup> viewGroups = view.getViewGroups();
        // Group type 1 pairs the ";"-separated field and value lists by index; a value list that
        // is only ";" characters adds nothing. A blank field, or an index with no value, is
        // skipped.
        if (groupType == 1 && StringUtil.hasValue(groupField) && StringUtil.hasValue(groupFieldValue.replace(";", ""))) {
            String[] groupFieldArr = groupField.split(";");
            String[] groupFieldValueArr = groupFieldValue.split(";");
            int iLen = groupFieldArr.length;
            for (int i = 0; i < iLen; i++) {
                if (!StringUtil.hasValue(groupFieldArr[i])) {
                    continue;
                }
                if (groupFieldValueArr.length > i && StringUtil.hasValue(groupFieldValueArr[i])) {
                    // The VIEW_GROUP_VALUE_EMPTY marker matches rows where the column is null or
                    // empty and binds no parameter; "A;B" with "x;VIEW_GROUP_VALUE_EMPTY" gives
                    // "AND A = ?" with x, then "AND (B IS NULL OR B ='' )".
                    if (!groupFieldValueArr[i].equals("VIEW_GROUP_VALUE_EMPTY")) {
                        sql.append(" AND ");
                        sql.append(groupFieldArr[i]);
                        sql.append(" = ? ");
                        sqlPara.add(groupFieldValueArr[i]);
                    } else {
                        sql.append(" AND (");
                        sql.append(groupFieldArr[i]);
                        sql.append(" IS NULL OR ");
                        sql.append(groupFieldArr[i]);
                        sql.append(" ='' ");
                        sql.append(") ");
                    }
                }
            }
        } else if (groupType == 0 && null != viewGroups && !viewGroups.isEmpty()) {
            // Group type 0 reads one condition per ViewGroup, using its query group as the column;
            // any other group type adds nothing.
            for (ViewGroup viewGroup : view.getViewGroups()) {
                if (!StringUtil.hasValue(viewGroup.getGroupValue())) {
                    continue;
                }
                if (!viewGroup.getGroupValue().equals("VIEW_GROUP_VALUE_EMPTY")) {
                    sql.append(" AND ");
                    sql.append(viewGroup.getQueryGroup());
                    sql.append(" = ? ");
                    sqlPara.add(viewGroup.getGroupValue());
                } else {
                    sql.append(" AND (");
                    sql.append(viewGroup.getQueryGroup());
                    sql.append(" IS NULL OR ");
                    sql.append(viewGroup.getQueryGroup());
                    sql.append(" ='' ");
                    sql.append(") ");
                }
            }
        }
    }

    /**
     * 拼接简单查询或高级查询的条件
     */
    private void setSearchSql(View view, StringBuilder sql, List<String> sqlPara, boolean isExcel) {
        String simpleSearch = view.getSimpleSearch();
        List<ViewField> viewFields = view.getViewFields();
        // 判断是简单查询还是高级查询
        if (StringUtil.hasValue(simpleSearch)) {
            // 简单查询
            sql.append(" AND ( 1 = 2 ");
            // Starting from "1 = 2" makes the group an OR list; each flagged field adds "LIKE ?"
            // with the same "%term%" value. If no field is flagged, the group stays false and no
            // rows match.
            for (ViewField viewField : viewFields) {
                if (viewField.getIssimplesearch() == 1) {
                    // For export the clause sits on the outer query, so the alias is used instead
                    // of the field name.
                    sql.append(" OR ").append(isExcel ? viewField.getAsname() : viewField.getFieldname()).append(" LIKE ? ");
                    sqlPara.add("%" + simpleSearch + "%");
                }
            }
            sql.append(" ) ");
        } else {
            // 高级查询
            for (ViewField viewField : viewFields) {
                String searchValue = viewField.getSearchValue();
                Integer advancedSearch = viewField.getIsadvancedsearch();
                // Advanced search adds one AND condition per field flagged for it that has a
                // non-empty search value.
                if (advancedSearch == 1 && StringUtil.hasValue(searchValue)) {
                    sql.append(" AND ").append(isExcel ? viewField.getAsname() : viewField.getFieldname());
                    // 判断字段输入类型以及查询条件等
                    Integer fieldInputType = viewField.getFieldInputType();
                    String selectType = viewField.getSelectType();
                    if (fieldInputType == FormStaticVar.F_FIELD_DATE
                            || fieldInputType == FormStaticVar.F_FIELD_DATATIME) {
                        // 范围查询，没有结束值时查开始值之后的
                        String[] range = searchValue.split("~", -1);
                        // The -1 limit keeps a trailing empty part: "a~" splits into "a" and "",
                        // so it becomes ">= ?" with a, while "a~b" gives "BETWEEN ? AND ?" with a
                        // and b.
                        boolean hasEnd = range.length > 1 && StringUtil.hasValue(range[1]);
                        sql.append(hasEnd ? " BETWEEN ? AND ? " : " >= ? ");
                        sqlPara.add(range[0]);
                        if (hasEnd) {
                            sqlPara.add(range[1]);
                        }
                    } else if ((fieldInputType == FormStaticVar.F_FIELD_OPTION_NAME
                            || fieldInputType == FormStaticVar.F_FIELD_SELECT_NAME
                            || fieldInputType == FormStaticVar.F_FIELD_OPTION_VALUE
                            || fieldInputType == FormStaticVar.F_FIELD_OPTION_ID
                            || FormStaticVar.F_FIELD_SELECT_VALUE == fieldInputType
                            || FormStaticVar.F_FIELD_SELECT_ID == fieldInputType)
                            && "0".equals(selectType)) {
                        // 默认单选的都是精确查找
                        sql.append(" = ? ");
                        // Option and select inputs with selectType "0" are single choice, so the
                        // value is matched exactly; every other input uses a contains match.
                        sqlPara.add(searchValue);
                    } else {
                        sql.append(" LIKE ? ");
                        sqlPara.add("%" + searchValue + "%");
                    }
                }
            }
        }
    }
}
