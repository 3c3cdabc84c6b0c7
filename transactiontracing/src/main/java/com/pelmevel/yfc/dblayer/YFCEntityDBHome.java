package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.log.transactiontracing.ITransactionEntityRecorder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The home of one table: reads its rows over JDBC, by primary key or as a list, and keeps what
 * it read in a cache. Every row or list it returns is handed to the recorder registered on the
 * reading thread, with fromCache true when the cache served it.
 */
public class YFCEntityDBHome {

	private static final ThreadLocal<ITransactionEntityRecorder> recorder = new ThreadLocal<>();

	private final String tableName;

	private final String xmlName;

	private final String[] keyColumns;

	private final Map<String, YFCEntity> rowCache = new ConcurrentHashMap<>();

	private final Map<String, List<YFCEntity>> listCache = new ConcurrentHashMap<>();

	/**
	 * @param xmlName
	 *            the name of the element that holds a row in XML
	 * @param keyColumns
	 *            the columns of the primary key
	 */
	public YFCEntityDBHome(String tableName, String xmlName, String... keyColumns) {
		this.tableName = tableName;
		this.xmlName = xmlName;
		this.keyColumns = keyColumns;
	}

	/**
	 * Hands the rows and lists read on this thread to the recorder, until it is unregistered.
	 */
	public static void registerTransactionEntityRecorder(ITransactionEntityRecorder r) {
		recorder.set(r);
	}

	public static void unRegisterTransactionEntityRecorder() {
		recorder.remove();
	}

	public String getXMLName() {
		return xmlName;
	}

	/**
	 * @param keyValues
	 *            the values of the key columns, in their order
	 * @return the row, or null when there is none
	 */
	public YFCEntity selectWithPK(Connection conn, Object... keyValues) throws SQLException {
		String key = join(keyValues);
		YFCEntity row = rowCache.get(key);
		if (row != null) {
			return record(key, row, true);
		}
		StringJoiner where = new StringJoiner(" AND ");
		for (String col : keyColumns) {
			where.add(col + " = ?");
		}
		List<YFCEntity> rows = query(conn, where.toString(), keyValues);
		row = rows.isEmpty() ? null : rows.get(0);
		if (row != null) {
			rowCache.put(key, row);
		}
		return record(key, row, false);
	}

	/**
	 * @param where
	 *            the where clause (it may end with an order by), each ? taking one of the values
	 * @return the rows, an unmodifiable list; the recorder gets the clause and the values as key
	 */
	public List<YFCEntity> listWithWhere(Connection conn, String where, Object... values) throws SQLException {
		String key = where + " " + Arrays.toString(values);
		List<YFCEntity> list = listCache.get(key);
		boolean fromCache = list != null;
		if (!fromCache) {
			list = List.copyOf(query(conn, where, values));
			listCache.put(key, list);
		}
		ITransactionEntityRecorder r = recorder.get();
		if (r != null) {
			r.recordEntityList(key, tableName, list, fromCache);
		}
		return list;
	}

	private YFCEntity record(String key, YFCEntity row, boolean fromCache) {
		ITransactionEntityRecorder r = recorder.get();
		if (r != null) {
			r.recordEntityObject(key, tableName, row, fromCache);
		}
		return row;
	}

	private List<YFCEntity> query(Connection conn, String where, Object[] values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE " + where)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			List<YFCEntity> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> cols = new LinkedHashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						cols.put(md.getColumnLabel(i), rs.getString(i));
					}
					Object[] key = new Object[keyColumns.length];
					for (int i = 0; i < key.length; i++) {
						key[i] = rs.getString(keyColumns[i]);
					}
					rows.add(new YFCEntity(this, join(key), cols));
				}
			}
			return rows;
		}
	}

	/**
	 * @return the values of a key joined by "|"
	 */
	private static String join(Object[] values) {
		StringJoiner joined = new StringJoiner("|");
		for (Object value : values) {
			joined.add(String.valueOf(value));
		}
		return joined.toString();
	}
}
