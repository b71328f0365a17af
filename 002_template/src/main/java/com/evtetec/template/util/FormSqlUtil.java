package com.evtetec.template.util;

import com.evtetec.common.collect.Lists;

import java.util.List;

public class FormSqlUtil {
	/** SELECT */
	private static final String SELECT_KEY = "SELECT";
	/** FROM */
	private static final String FROM_KEY = "FROM";
	/** JOIN */
	private static final String JOIN_KEY = "JOIN";
	/** WHERE */
	private static final String WHERE_KEY = "WHERE";
	/** UNION */
	private static final String UNION_KEY = "UNION";
	/** MINUS */
	private static final String MINUS_KEY = "MINUS";
	/** 子查询处理 */
	private static String subTable = "subTable";
	
	/**
	 * in条件
	 * @param number
	 * 			条件个数
	 * @return
	 */
	public static String inSql(String columnName,int number){
		StringBuilder builder=new StringBuilder();
		builder.append(columnName).append("  in (");
		for(int i=0;i<number;i++){
			builder.append("?,");
		}
		// Removes the trailing comma. Number must be at least 1: with 0 there is no comma and
		// deleteCharAt(-1) throws.
		builder.deleteCharAt(builder.lastIndexOf(","));
		builder.append(")");
		return builder.toString();
	}
	
	
	/**
	 * 获取未知或无组合sql中第一层以查询语句中的table集合
	 * @param sql  查询sql
	 * @return
	 */
	public static List<String> getTableFromSQL(String sql) {
		// Upper-casing makes the keyword searches case-insensitive; returned table names are upper
		// case as well.
		sql = sql.toUpperCase();
		//带出字段录入情况下，获取的是字段中的表明
		if(sql.indexOf(SELECT_KEY)<0){
			// A bare table list is wrapped so the FROM lookup below finds it, e.g. "a, b" becomes
			// "SELECT * FROM A, B".
			sql = SELECT_KEY+" * "+FROM_KEY+" "+sql;
		}
		List<String> lsTable = Lists.newArrayList();
		getLevelOneTables(sql, lsTable);
		return lsTable;
	}

	/**
	 * 获取未知或无组合sql中第一层以查询语句中的table集合
	 * @param sql  查询sql
	 * @param lsTable list           
	 */
	private static void getLevelOneTables(String sql, List<String> lsTable) {
		if ("".equals(sql)) {
			return;
		}
		
		int firstLeftBlockPos = sql.indexOf("(");
		int lastRightBlockPos = -1;
		// 递归括号中内包括子查询
		while (firstLeftBlockPos != -1) {
			int leftBlockNum = 1;
			int start = firstLeftBlockPos + 1;
			// 从第一个"("遍历后面的字符
			for (; start < sql.length(); start++) {
				// 如果没有找到配对的，就认为是 源查询语句 格式有错误
				if (sql.charAt(start) == ')') {
					if (leftBlockNum == 1) {
						lastRightBlockPos = start;
						break;
					} else {
						leftBlockNum--;
					}
				}
				else if (sql.charAt(start) == '(') {
					leftBlockNum++;
				}
			}
			
			if (lastRightBlockPos < 0) {
				try {
					throw new Exception("block mismatch");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String blockContent = sql.substring(firstLeftBlockPos + 1,lastRightBlockPos);
			// 括号里面还有查询
			if (blockContent.contains("SELECT")){
				getLevelOneTables(blockContent, lsTable);
				// The subquery is removed whole so its FROM and WHERE are not read again at this
				// level.
				sql = sql.substring(0, firstLeftBlockPos) + sql.substring(lastRightBlockPos + 1);
			} else {
				String rep = sql.substring(0, firstLeftBlockPos) + sql.substring(firstLeftBlockPos + 1,	lastRightBlockPos) + sql.substring(lastRightBlockPos + 1);
				sql = rep;
			}
			firstLeftBlockPos = sql.indexOf("(");
		}
		
		//UNION/MINUS 判断
		int posUnion = -1;
		int posMinus = -1;
		int pos = -1; 
		
		posUnion = sql.indexOf(UNION_KEY);
		posMinus = sql.indexOf(MINUS_KEY);
		if(-1 != posUnion || -1 != posMinus){
			if(-1 != posUnion && -1 != posMinus){
				// Both found: the earlier operator splits the query.
				pos = posMinus < posUnion ? posMinus : posUnion;			
			}else{
				// Only one found: the other is -1, so the larger position is the one found.
				pos = posMinus < posUnion ? posUnion : posMinus;
			}	
		}else{
			pos = -1;
		}
	
		//以UNION/MINUS分割查询
		if(pos != -1){
			// UNION_KEY length serves for MINUS too, as both keywords are five letters long.
			String sqlRight = sql.substring(pos + UNION_KEY.length()).trim();
			// Drops the ALL of "UNION ALL" so the right side starts at its SELECT.
			sqlRight = sqlRight.startsWith("ALL")?sqlRight.substring(3):sqlRight;
			getLevelOneTables(sqlRight, lsTable);			
			sql = sql.substring(0, pos).trim();
		}
		
		//join 替换“，” 
		int joinPos = sql.indexOf(JOIN_KEY);
		// Joined tables become a comma list, so they are split like the FROM list below.
		if(joinPos != -1) sql = sql.replace(JOIN_KEY, ",");
		
		// 查找表 
		int fromPos = sql.indexOf(FROM_KEY);
		int whrerPos = sql.indexOf(WHERE_KEY);
		
		// 查询语句无where,以语句长度为结束
		if (whrerPos == -1)	 whrerPos = sql.length();  
				
		// 获取表名
		if (fromPos > 0) {
			sql = sql.substring(fromPos + FROM_KEY.length(), whrerPos).trim();
			String tableName = sql.indexOf(",")>0 ? sql.substring(0, sql.indexOf(",")).trim() : sql.trim();
			if(!subTable.equals(tableName)){
				lsTable.add(tableName);
			}
			
			int dotIndex = sql.indexOf(",");
			while (dotIndex != -1) {
				sql = sql.substring(dotIndex + 1).trim();
				tableName = sql.indexOf(",")>0 ? sql.substring(0, sql.indexOf(",")).trim(): sql.trim();
				if(!subTable.equals(tableName)){
					lsTable.add(tableName);
				}
				// Skips past the name just taken so the next comma search starts after it.
				sql = sql.substring(sql.indexOf(tableName)+ tableName.length()).trim();
				dotIndex = sql.indexOf(",");
			}
		}
	}
	
}
