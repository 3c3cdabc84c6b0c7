/*
 * Sets up the trace context of one createOrder call and builds a ConfigurationDataTracer from the
 * configured dump mode and the call's input document. It then makes the property reads and
 * database selects that the tracer records, and dumps them twice, once as on success and once as
 * on error. The data lives in an in-memory H2 database filled at start. The log of the
 * com.pelmevel categories goes to standard output at every level, so the dumps can be seen.
 */
package com.pelmevel.examples.tracing;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.transactiontracing.ConfigurationDataTracer;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Plays the API framework around one call of the API createOrder: the tracer records the
 * properties and rows that the call reads, then dumps them on completion and on error.
 */
public class TracingExample {

	/** Kept, so that the logger and its settings are not collected. */
	private static final Logger yfcLogger = Logger.getLogger("com.pelmevel");

	public static void main(String[] args) throws Exception {
		showVerboseLog();
		// The in-memory database lasts only as long as this connection stays open.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:example")) {
			fill(conn);

			// The framework, on entering the API
			String api = "createOrder";
			YFCLogRegistry.setCurrentTraceable(api);
			YFCLogRegistry.setCurrentGroup("API");
			String mode = ConfigurationDataTracer.getConfigurationDumpEnableMode();
			// Without a loaded configuration, or with this API not enabled, the example ends
			// without tracing.
			if (!ConfigurationDataTracer.initConfigXml() || !ConfigurationDataTracer.isApiEnabled(api, false)) {
				return;
			}
			// A mode starting with ON_ERROR sets the first flag and one ending with VERBOSE sets
			// the second, e.g. ON_ERROR_VERBOSE sets both.
			ConfigurationDataTracer tracer = new ConfigurationDataTracer(mode.startsWith("ON_ERROR"),
					mode.endsWith("VERBOSE"), YFCDocument.parse(new ByteArrayInputStream(
							"<Order OrderNo=\"O-1\" EnterpriseCode=\"DEFAULT\"/>".getBytes(StandardCharsets.UTF_8)))
							.getDocument());

			// The API's work
			YFCConfigurator conf = YFCConfigurator.getInstance();
			conf.getProperty("yfs.order.max.lines", "100");
			conf.getProperty("yfs.order.default.currency", "USD");
			YFCEntityDBHome orgs = new YFCEntityDBHome("YFS_ORGANIZATION", "Organization", "ORGANIZATION_CODE");
			orgs.selectWithPK(conn, "DEFAULT");
			orgs.selectWithPK(conn, "DEFAULT"); // served by the cache
			// O-0 exists in the table, while the new order O-1 does not.
			new YFCEntityDBHome("YFS_ORDER_HEADER", "OrderHeader", "ORDER_NO").selectWithPK(conn, "O-0");
			// Matches all eight items filled at start, ordered by id.
			new YFCEntityDBHome("YFS_ITEM", "Item", "ITEM_ID").listWithWhere(conn,
					"ORGANIZATION_CODE = ? ORDER BY ITEM_ID", "DEFAULT");

			// The framework, on leaving the API
			tracer.dump(null);
			tracer.dump("YFS10001: the order O-1 could not be created");
			tracer.clear();
		}
	}

	/**
	 * Shows every level of the framework's categories on standard output.
	 */
	private static void showVerboseLog() {
		// The fields are level, logger name, message and any throwable; the format is set before
		// any SimpleFormatter is made, because the formatter reads it only once.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
		Handler out = new StreamHandler(System.out, new SimpleFormatter()) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				// Flushed after each record because StreamHandler buffers its output.
				flush();
			}
		};
		out.setLevel(Level.ALL);
		yfcLogger.setLevel(Level.ALL);
		// Keeps records away from the root logger's handlers, so only this handler prints them.
		yfcLogger.setUseParentHandlers(false);
		yfcLogger.addHandler(out);
	}

	private static void fill(Connection conn) throws SQLException {
		conn.createStatement().execute("CREATE TABLE YFS_ORGANIZATION (ORGANIZATION_CODE VARCHAR(40) PRIMARY KEY,"
				+ " ORGANIZATION_NAME VARCHAR(100), LOCALE_CODE VARCHAR(10));"
				+ "CREATE TABLE YFS_ORDER_HEADER (ORDER_NO VARCHAR(40) PRIMARY KEY, ENTERPRISE_CODE VARCHAR(40));"
				+ "CREATE TABLE YFS_ITEM (ITEM_ID VARCHAR(40) PRIMARY KEY, ORGANIZATION_CODE VARCHAR(40),"
				+ " DESCRIPTION VARCHAR(100))");
		insert(conn, "YFS_ORGANIZATION", "DEFAULT", "Default Organization", "en_US");
		insert(conn, "YFS_ORDER_HEADER", "O-0", "DEFAULT");
		for (int i = 1; i <= 8; i++) {
			insert(conn, "YFS_ITEM", "ITEM-" + i, "DEFAULT", "Item number " + i);
		}
	}

	private static void insert(Connection conn, String table, Object... values) throws SQLException {
		// For example, three values give ?, ?, ?; at least one value is needed, because repeat
		// rejects a negative count.
		String marks = "?" + ", ?".repeat(values.length - 1);
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
