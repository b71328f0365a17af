/* Stand-in for the platform's database helper com.evtetec.db.Access (the platform is not here).
 * Plain JDBC on the one DataSource given by setDataSource; every dbIdentifier resolves to it. */
package com.evtetec.db;

import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.support.JdbcUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Access {

	private static final Logger logger = LoggerFactory.getLogger(Access.class);
	private static volatile DataSource dataSource;

	/** One step over a result set; returns false to stop reading. */
	private interface RowHandler {
		boolean row(ResultSet rs) throws SQLException;
	}

	public static void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	public static <T> T getSingleObject(String sql, List<?> params, Class<T> cls, String dbIdentifier) {
		List<T> list = query(sql, params, 1, 0, cls);
		return list.isEmpty() ? null : list.get(0);
	}

	public static <T> List<T> getMultiObject(String sql, List<?> params, Class<T> cls, String dbIdentifier) {
		return query(sql, params, 0, 0, cls);
	}

	public static <T> List<T> getMultiObject(String sql, List<?> params, Class<T> cls) {
		return query(sql, params, 0, 0, cls);
	}

	public static Map getSingleMap(String sql, List<?> params, String dbIdentifier) {
		List<Map> list = query(sql, params, 1, 0, Map.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List getMultiMap(String sql, List<?> params, String dbIdentifier) {
		return query(sql, params, 0, 0, Map.class);
	}

	/** Rows as lists of the column values as text, in SELECT order. */
	public static List<List<String>> getMultiList(String sql, List<?> params, String dbIdentifier) {
		return (List) query(sql, params, 0, 0, List.class);
	}

	/** Page pageNo (1-based) of pageSize rows; rows are skipped on the JDBC side, the SQL is run as given. */
	public static List getPagingMap(String sql, List<?> params, int pageNo, int pageSize, String dbIdentifier) {
		int skip = Math.max(pageNo - 1, 0) * pageSize;
		return query(sql, params, skip + pageSize, skip, Map.class);
	}

	/** Number of rows the query gives. */
	public static int getRsCount(String sql, List<?> params, String dbIdentifier) {
		int[] count = { 0 };
		run(sql, params, 0, rs -> ++count[0] > 0);
		return count[0];
	}

	/** True when the statement changed at least one row; an SQL error is logged and gives false. */
	public static boolean executeUpdate(String sql, List<?> params, String dbIdentifier) {
		try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			logger.error("update failed: " + sql, e);
			return false;
		}
	}

	public static boolean executeMultiUpdate(Map sqlToParams) {
		return executeMultiUpdate(sqlToParams, null);
	}

	/**
	 * Runs every statement in map order in one transaction. Value null: no parameters; a flat list: one
	 * run; a list of lists: a batch, one run per inner list (an empty list runs a statement only when it
	 * has no placeholders). True when all succeeded, else rolled back and false.
	 */
	public static boolean executeMultiUpdate(Map<String, ? extends List> sqlToParams, String dbIdentifier) {
		try (Connection con = dataSource.getConnection()) {
			boolean auto = con.getAutoCommit();
			con.setAutoCommit(false);
			try {
				for (Map.Entry<String, ? extends List> e : sqlToParams.entrySet()) {
					List values = e.getValue();
					try (PreparedStatement ps = con.prepareStatement(e.getKey())) {
						if (values != null && !values.isEmpty() && values.get(0) instanceof List) {
							for (Object row : values) {
								bind(ps, (List) row);
								ps.addBatch();
							}
							ps.executeBatch();
						} else if (values == null || !values.isEmpty() || placeholders(ps) == 0) {
							bind(ps, values);
							ps.executeUpdate();
						}
					}
				}
				con.commit();
				return true;
			} catch (SQLException | RuntimeException e) {
				con.rollback();
				logger.error("update failed: " + sqlToParams.keySet(), e);
				return false;
			} finally {
				con.setAutoCommit(auto);
			}
		} catch (SQLException e) {
			logger.error("update failed: " + sqlToParams.keySet(), e);
			return false;
		}
	}

	/** Runs "select column from table where whereClause"; the first row's bytes, or null. */
	public static byte[] getBlobContentBytes(String table, String column, String whereClause, String dbIdentifier) {
		byte[][] bytes = { null };
		run("select " + column + " from " + table + " where " + whereClause, null, 1, rs -> {
			bytes[0] = rs.getBytes(1);
			return false;
		});
		return bytes[0];
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Rows from skip on, at most max in all (0: no limit), each as a bean of cls, a Map or a List. */
	private static <T> List<T> query(String sql, List<?> params, int max, int skip, Class<T> cls) {
		List<T> result = new ArrayList<>();
		Map<String, PropertyDescriptor> props = new HashMap<>();
		if (cls != Map.class && cls != List.class) {
			for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(cls)) {
				if (pd.getWriteMethod() != null) {
					props.putIfAbsent(normalize(pd.getName()), pd);
					props.put("=" + pd.getName(), pd);
				}
			}
		}
		int[] index = { 0 };
		run(sql, params, max, rs -> {
			if (index[0]++ >= skip) {
				result.add((T) toRow(rs, cls, props));
			}
			return true;
		});
		return result;
	}

	private static Object toRow(ResultSet rs, Class<?> cls, Map<String, PropertyDescriptor> props) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		if (cls == List.class) {
			List<String> row = new ArrayList<>(n);
			for (int i = 1; i <= n; i++) {
				row.add(rs.getString(i));
			}
			return row;
		}
		if (cls == Map.class) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i <= n; i++) {
				row.put(md.getColumnLabel(i).toLowerCase(), JdbcUtils.getResultSetValue(rs, i));
			}
			return row;
		}
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(BeanUtils.instantiateClass(cls));
		for (int i = 1; i <= n; i++) {
			// The camel-cased label first (FIELD_NAME: fieldName, FIELDNAME: fieldname), then case and underscores ignored.
			PropertyDescriptor pd = props.get("=" + camel(md.getColumnLabel(i)));
			pd = pd != null ? pd : props.get(normalize(md.getColumnLabel(i)));
			if (pd != null) {
				Object value = JdbcUtils.getResultSetValue(rs, i, pd.getPropertyType());
				if (value != null || !pd.getPropertyType().isPrimitive()) {
					bean.setPropertyValue(pd.getName(), value);
				}
			}
		}
		return bean.getWrappedInstance();
	}

	private static void run(String sql, List<?> params, int max, RowHandler handler) {
		try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			if (max > 0) {
				ps.setMaxRows(max);
			}
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next() && handler.row(rs)) {
				}
			}
		} catch (SQLException e) {
			throw new UncategorizedSQLException("Access", sql, e);
		}
	}

	/** Binds the values in order; values beyond the statement's placeholders are left out. */
	private static void bind(PreparedStatement ps, List<?> params) throws SQLException {
		if (params == null) {
			return;
		}
		int n = Math.min(params.size(), placeholders(ps));
		for (int i = 0; i < n; i++) {
			ps.setObject(i + 1, params.get(i));
		}
	}

	private static int placeholders(PreparedStatement ps) throws SQLException {
		return ps.getParameterMetaData().getParameterCount();
	}

	private static String camel(String label) {
		StringBuilder sb = new StringBuilder();
		String[] parts = label.toLowerCase().split("_");
		for (String part : parts) {
			sb.append(sb.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return sb.toString();
	}

	private static String normalize(String name) {
		return name.replace("_", "").toLowerCase();
	}
}
