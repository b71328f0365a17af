package com.evtetec.template.util;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * 获取表名时附带表的别名。
 */
class TableItemVisitor extends TablesNamesFinder{
    @Override
    public void visit(Table table) {
        // The name becomes "name alias" (just "name" without an alias) before the finder records
        // it, so results include the alias.
        String tableName = table.getAlias() == null ? table.getName() : table.getName() + " " + table.getAlias().getName();  //把表名后的别名加进去，便于区分
        table.setName(tableName);
        super.visit(table);
    }
    
}
