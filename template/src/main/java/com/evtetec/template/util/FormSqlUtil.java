/*
 * Works with SQL text: it builds IN clauses with placeholders and pulls table names out of
 * queries. getTableFromSQL first tries JSqlParser with TableItemVisitor, which returns each name
 * with its alias. If parsing fails, it falls back to getLevelOneTables, a text scanner that
 * recurses into parenthesised subqueries and UNION/MINUS branches and gathers names between FROM
 * and WHERE into one shared list. The scanner matches uppercase keywords as plain substrings, so
 * it relies on the caller having uppercased the text.
 */
package com.evtetec.template.util;

import com.google.common.collect.Lists;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

public class FormSqlUtil {
    /**
     * These keywords are matched literally and case-sensitively by getLevelOneTables against
     * uppercased SQL.
     */
    private static final String SELECT_KEY = "SELECT";
    private static final String FROM_KEY = "FROM";
    private static final String JOIN_KEY = "JOIN";
    private static final String WHERE_KEY = "WHERE";
    private static final String UNION_KEY = "UNION";
    private static final String MINUS_KEY = "MINUS";
    /**
     * A table name that is exactly this string is never added to the result list.
     */
    private static String subTable = "subTable";
    
    /**
     * Builds a parameter list, e.g. inSql("ID", 3) gives "ID  in (?,?,?)". number must be at least
     * 1: with 0 there is no comma, and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    public static String inSql(String columnName,int number){
        StringBuilder builder = new StringBuilder();
        builder.append(columnName);
        builder.append("  in (");
        for(int i=0;i<number;i++){
            builder.append("?,");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        return builder.toString();
    }
    
    /**
     * 获取sql语句中的表名
     * @param sql
     * @return List<String>
     */
    public static List<String> getTableFromSQL(String sql) {
        // The result stays null when the text parses but is not a SELECT statement.
        List<String> tables = null;
        //解析失败时的思路：查询字符串按照 “(”和“)”拆分，由外而内进行拼接，如果发现其中的包含select的括号，则再次递归。
        String parseSql = sql.toUpperCase();
        // Text without SELECT is treated as a bare table list, e.g. "T1 A, T2" becomes "SELECT *
        // FROM T1 A, T2". Note that this prefix uses the original casing, not the uppercased copy.
        if(parseSql.indexOf(SELECT_KEY) == -1)
            parseSql = "SELECT * FROM " + sql;
        try{
            //该解析要求sql语句必需是一个合规的标准sql
            Statement statement = CCJSqlParserUtil.parse(parseSql);  
            if (statement instanceof Select) {  
                Select select = (Select) statement;
                // TableItemVisitor appends the alias, so a table written "T1 a" is reported as "T1
                // a", not "T1".
                TablesNamesFinder finder = new TableItemVisitor();  
                tables = finder.getTableList(select);
            }
        }catch(JSQLParserException e){
            //非标准语句改为自行解析
            tables = Lists.newArrayList();
            // The fallback fills the new list in place, so results from nested subqueries and
            // union branches all gather here.
            getLevelOneTables(parseSql,tables);
        }
        return tables;
    }
    
    /**
     * 解析sql语句中的一级表名，含select的子查询递归解析
     * @param sql 输入sql
     * @param lsTable 一级表名集合
     */
    private static void getLevelOneTables(String sql, List<String> lsTable) {
        // The recursive calls below can pass an empty remainder, which ends the recursion here.
        if("".equals(sql)){
            return;
        }
        //查找括号是否完整，并把所有子查询放到括号内部进行解析
        int firstLeftBlockPos = sql.indexOf("(");
        int lastRightBlockPos = -1;
        // Each pass finds the parenthesis matching the first '(' by depth counting. For "(A (B)
        // C)", the inner ')' only lowers the count, and the outer one ends the block.
        while (firstLeftBlockPos != -1) {
            lastRightBlockPos = -1;
            int leftBlockNum = 1;
            for (int start = firstLeftBlockPos + 1; start < sql.length(); start++) {
                if (sql.charAt(start) == ')') {
                    if (leftBlockNum == 1) {
                        lastRightBlockPos = start;
                        break;
                    } else {
                        leftBlockNum--;
                    }
                } else if (sql.charAt(start) == '(') {
                    leftBlockNum++;
                }
            }
            // With an unclosed '(', scanning stops, and the rest of the text, still containing
            // that '(', is parsed as it is.
            if (lastRightBlockPos < 0) {
                try {
                    throw new Exception("block mismatch");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            String blockContent = sql.substring(firstLeftBlockPos + 1, lastRightBlockPos);
            //括号内含select才分割开来，否则直接合并回原字符串。
            if (blockContent.contains(SELECT_KEY)) {
                // A block containing SELECT is scanned on its own and cut out of the outer text.
                // For example, "FROM T1, (SELECT X FROM T2) S" adds T2 here and leaves "FROM T1,
                // S" for the outer scan.
                getLevelOneTables(blockContent, lsTable);
                sql = sql.substring(0, firstLeftBlockPos)+ sql.substring(lastRightBlockPos + 1);
            } else {
                // Parentheses without a subquery are dropped but their content is kept, so "(T1,
                // T2)" becomes "T1, T2".
                sql = sql.substring(0, firstLeftBlockPos)+ sql.substring(firstLeftBlockPos + 1, lastRightBlockPos)+ sql.substring(lastRightBlockPos + 1);
            }
            
            // Scanning always restarts from the first remaining '(', because the text before it
            // was just rewritten.
            firstLeftBlockPos = sql.indexOf("(");
        }
        
        /* 处理union和union all联结表名的情况 */
        int unionPos = -1;
        int minusPos = -1;
        int breakPos = -1; //已经处理过union和minus之后的sql，都需要被截取掉。
        unionPos = sql.indexOf(UNION_KEY);
        minusPos = sql.indexOf(MINUS_KEY);
        if (unionPos != -1 || minusPos != -1) {
            if (unionPos != -1 && minusPos != -1) {
                breakPos = minusPos < unionPos ? minusPos : unionPos;  //都有，去最前的
            } else {
                // When only one keyword is present, the other index is -1, so the larger index is
                // the one that was found.
                breakPos = minusPos < unionPos ? unionPos : minusPos;  //只有其中一个，那肯定就是较大的。
            }
        }
        if (breakPos != -1) {
            //截取union(all)后的子sql递归处理。
            String rightContent = sql.substring(breakPos + UNION_KEY.length()).trim();
            rightContent = rightContent.startsWith("ALL") ? rightContent.substring(3) : rightContent;
            getLevelOneTables(rightContent, lsTable);
            //原sql截取左部分进行处理。
            sql = sql.substring(0, breakPos).trim();
        }
        
        /* 处理JOIN表名情况,替换成逗号，好处理 */
        int joinKeyPos = sql.indexOf(JOIN_KEY);
        if (joinKeyPos != -1) {
            // Turning JOIN into a comma lets joined tables be split the same way as a
            // comma-separated FROM list.
            sql = sql.replace(JOIN_KEY, ",");
        }
        
        /* 处理FROM和WHERE之间的表名情况 */
        int fromPos = sql.indexOf(FROM_KEY);
        int endPos = sql.indexOf(WHERE_KEY);
        endPos = endPos == -1 ? sql.length(): endPos;
        // A FROM at index 0 also returns, so the text has to begin with something else, such as
        // SELECT.
        if(fromPos <= 0) return; //必须要有一个FROM关键字可截取
        //sql先改成FROM字符与WHERE之间的表名数据，或一个完整的不带逗号的查询sql。
        sql = sql.substring(fromPos + FROM_KEY.length(), endPos).trim();
        String tableName = sql.indexOf(",") > 0 ? sql.substring(0, sql.indexOf(",")).trim():sql.trim();
        // Between FROM and the first WHERE (or the end), the text before the first comma is the
        // first table name.
        if(!subTable.equals(tableName)) lsTable.add(tableName);
        int commaIndex = sql.indexOf(",");
        while(commaIndex != -1){
            sql = sql.substring(commaIndex+1).trim(); //截取逗号后面的字符串
            tableName = sql.indexOf(",") > 0 ? sql.substring(0, sql.indexOf(",")).trim():sql.trim();
            if(!subTable.equals(tableName)) lsTable.add(tableName);
            // The name just taken is removed, so the next indexOf(",") finds the comma after the
            // following table.
            sql = sql.substring(sql.indexOf(tableName)+tableName.length()).trim();  //去掉第一个表名。
            commaIndex = sql.indexOf(",");
        }
    }
    
}
