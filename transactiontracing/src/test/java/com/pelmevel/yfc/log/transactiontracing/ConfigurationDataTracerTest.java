/*
 * Each test mimics an API call: the current traceable is set to createOrder in group API, a tracer
 * is built over a small Order input, properties and rows are read through YFCConfigurator and
 * YFCEntityDBHome, and dump writes XML that the tests then read back. A handler on the
 * com.pelmevel logger puts every record into one static list, which is emptied before each test.
 * dumped picks the newest dump from that list, and x runs XPath over it. leaveApi clears the
 * tracer so the next test starts with no tracer recording.
 */
package com.pelmevel.yfc.log.transactiontracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Drives the tracer as the API framework does, over the settings and table types in
 * src/test/resources and an in-memory H2 database whose tables each hold rows K1 to K4.
 */
class ConfigurationDataTracerTest {

	/**
	 * Loggers made by YFCLogCategory.instance are named after their class, so the records of these
	 * packages pass up to this parent logger.
	 */
	private static final Logger yfcLogger = Logger.getLogger("com.pelmevel");

	private static final List<LogRecord> logged = new ArrayList<>();

	private static Connection conn;

	/**
	 * JUnit makes a new instance for each test, so this is null in any test that builds no tracer.
	 */
	private ConfigurationDataTracer tracer;

	@BeforeAll
	static void createDatabase() throws Exception {
		// VERBOSE (450) and TIMER (600) are below INFO (800), so without ALL the dumps logged at
		// VERBOSE could be filtered out before they reach the handler.
		yfcLogger.setLevel(Level.ALL);
		// Keeps the captured records off the console handlers of the root logger.
		yfcLogger.setUseParentHandlers(false);
		yfcLogger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				logged.add(r);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// The H2 in-memory database lasts only while a connection to it is open, and this
		// connection stays open for the whole class.
		conn = DriverManager.getConnection("jdbc:h2:mem:tracing");
		// T_NOTYPE is expected to be left out of the dumps as an untyped table.
		for (String t : new String[] { "T_ORG", "T_REGION", "T_USER", "T_RESOURCE", "T_ITEM", "T_ORDER", "T_NOTYPE" }) {
			conn.createStatement().execute("CREATE TABLE " + t + " (ID VARCHAR(9) PRIMARY KEY, NAME VARCHAR(9))");
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + t + " VALUES (?, ?)")) {
				for (int i = 1; i <= 4; i++) {
					ps.setString(1, "K" + i);
					ps.setString(2, "name K" + i);
					ps.executeUpdate();
				}
			}
		}
	}

	@BeforeEach
	void enterApi() {
		// Loads the dump settings before each test; the first test relies on this earlier load.
		ConfigurationDataTracer.initConfigXml();
		YFCLogRegistry.setCurrentTraceable("createOrder");
		YFCLogRegistry.setCurrentGroup("API");
		// Cleared after initConfigXml so anything logged by the first load is not counted against
		// the later checks.
		logged.clear();
	}

	@AfterEach
	void leaveApi() {
		if (tracer != null) {
			tracer.clear();
		}
	}

	@Test
	void loadsTheDumpSettingsOnceAndReadsTheMode() {
		// A second load must log nothing, which shows the settings are read only once.
		assertTrue(ConfigurationDataTracer.initConfigXml());
		assertTrue(logged.isEmpty(), "loaded again");
		assertEquals(ConfigurationDataTracer.MODE_ON_VERBOSE, ConfigurationDataTracer.getConfigurationDumpEnableMode());
		// A system property overrides the mode. It is cleared in finally so later tests keep the
		// verbose mode.
		System.setProperty("api.configuration.dump.mode", ConfigurationDataTracer.MODE_ON_ERROR);
		try {
			assertEquals(ConfigurationDataTracer.MODE_ON_ERROR, ConfigurationDataTracer.getConfigurationDumpEnableMode());
		} finally {
			System.clearProperty("api.configuration.dump.mode");
		}
	}

	@Test
	void enablesTheCurrentApi() {
		assertTrue(ConfigurationDataTracer.isApiEnabled("createOrder", false));
	}

	@Test
	void isApiEnabledFollowsGroupNamesAndRegex() {
		// A blank name is off. purgeOrders is prevented unless the dump is for an error, and then
		// only multiApi stays prevented. The group is matched without regard to case.
		assertFalse(ConfigurationDataTracer.isApiEnabled(" ", false));
		assertFalse(ConfigurationDataTracer.isApiEnabled("purgeOrders", false));
		assertTrue(ConfigurationDataTracer.isApiEnabled("runpurgeOrders", false), "regex must match the whole name");
		assertFalse(ConfigurationDataTracer.isApiEnabled("GETAUDITLIST", false));
		assertTrue(ConfigurationDataTracer.isApiEnabled("purgeOrders", true), "on error only multiApi is prevented");
		assertFalse(ConfigurationDataTracer.isApiEnabled("MULTIAPI", true));
		YFCLogRegistry.setCurrentGroup("api");
		assertTrue(ConfigurationDataTracer.isApiEnabled("createOrder", false));
		YFCLogRegistry.setCurrentGroup("AGENT");
		assertFalse(ConfigurationDataTracer.isApiEnabled("createOrder", false));
	}

	@Test
	void recordsEachPropertyAndValueRead() throws Exception {
		tracer = trace(false, true);
		YFCConfigurator conf = YFCConfigurator.getInstance();
		// Reads three distinct name and value pairs: (yfs.max,10) twice, then (yfs.max,20) and
		// (yfs.currency,EUR). The repeat is recorded once, so the count is 3.
		conf.getProperty("yfs.max", "10");
		conf.getProperty("yfs.max", "10");
		conf.getProperty("yfs.max", "20");
		conf.getProperty("yfs.currency", "EUR");
		String d = completionDump();
		assertEquals("3", x(d, "count(//Data[@Type='Property'])"));
		assertEquals("1", x(d, "count(//Property[Name='yfs.max' and Value='20'])"));
		assertEquals("EUR", x(d, "//Property[Name='yfs.currency']/Value"));
	}

	@Test
	void recordsAllowedRowsOnceAndListsUpToTheLimit() throws Exception {
		tracer = trace(false, true);
		YFCEntityDBHome orgs = home("T_ORG");
		orgs.selectWithPK(conn, "K1");
		// The same key read twice still yields one Entity for T_ORG.
		orgs.selectWithPK(conn, "K1");
		home("T_ORDER").selectWithPK(conn, "K1");
		// The list finds 4 rows but collects 3, the restricted limit. ORDER BY ID makes K3 the
		// third record.
		home("T_ITEM").listWithWhere(conn, "ID > ? ORDER BY ID", "K0");
		String d = completionDump();
		assertEquals("1", x(d, "count(//Entity[@TableName='T_ORG'])"));
		assertEquals("name K1", x(d, "//Entity[@TableName='T_ORG']/Records/Record/Row[@ID='K1']/@NAME"));
		assertEquals("0", x(d, "count(//Entity[@TableName='T_ORDER'])"));
		assertEquals("4", x(d, "//Entity[@TableName='T_ITEM']/@TotalRecordsFound"));
		assertEquals("3", x(d, "//Entity[@TableName='T_ITEM']/@TotalRecordsCollected"));
		assertEquals("K3", x(d, "//Entity[@TableName='T_ITEM']/Records/Record[3]/Row/@ID"));
	}

	@Test
	void rowsOfPreventedOrUntypedTablesAreLeftOutAndMissingRowsCounted() throws Exception {
		tracer = trace(false, true);
		home("T_USER").selectWithPK(conn, "K1");
		home("T_NOTYPE").selectWithPK(conn, "K1");
		// A missing row is recorded with TotalRecordsFound 0, while the rows from T_USER and
		// T_NOTYPE are dropped, so one Entity remains.
		home("T_ORG").selectWithPK(conn, "K9");
		String d = completionDump();
		assertEquals("1", x(d, "count(//Entity)"));
		assertEquals("0", x(d, "//Entity[@TableName='T_ORG']/@TotalRecordsFound"));
	}

	@Test
	void listsAreCutOnlyWhenRestrictedAndLeftEmptyWhenPrevented() throws Exception {
		tracer = trace(false, true);
		// Only restricted tables such as T_REGION are cut to 3. A prevented list, T_RESOURCE, is
		// recorded with its count of 4 and no records.
		home("T_REGION").listWithWhere(conn, "ID > ?", "K0");
		home("T_ORG").listWithWhere(conn, "ID > ?", "K0");
		home("T_RESOURCE").listWithWhere(conn, "ID > ?", "K0");
		home("T_ITEM").listWithWhere(conn, "ID = ?", "none");
		String d = completionDump();
		assertEquals("3", x(d, "//Entity[@TableName='T_REGION']/@TotalRecordsCollected"));
		assertEquals("4", x(d, "//Entity[@TableName='T_ORG']/@TotalRecordsCollected"));
		assertEquals("4", x(d, "//Entity[@TableName='T_RESOURCE']/@TotalRecordsFound"));
		assertEquals("0", x(d, "//Entity[@TableName='T_RESOURCE']/@TotalRecordsCollected"));
		assertEquals("0", x(d, "count(//Entity[@TableName='T_ITEM'])"), "an empty list is not recorded");
	}

	@Test
	void aCacheHitIsRecordedWhenTheRowWasReadBeforeTheTracer() throws Exception {
		YFCEntityDBHome orgs = home("T_ORG");
		// This read happens before the tracer exists, so the read at 416 is the cache hit that the
		// test name describes.
		orgs.selectWithPK(conn, "K2");
		tracer = trace(false, true);
		orgs.selectWithPK(conn, "K2");
		assertEquals("K2", x(completionDump(), "//Entity[@TableName='T_ORG']/WhereClause"));
	}

	@Test
	void ffdcRecordsHoldOnlyTheKeyAndDumpOnlyOnError() throws Exception {
		tracer = trace(true, false);
		home("T_ORG").selectWithPK(conn, "K1");
		// A null cause means completion; with completion dumping off, nothing is logged at SEVERE.
		tracer.dump(null);
		assertNull(dumped("SEVERE", "$FFDCLogger"));
		tracer.dump("failed");
		String d = dumped("SEVERE", "$FFDCLogger");
		assertEquals("K1", x(d, "//Record/Row/@PrimaryKey"));
		// XPath gives an empty string for a missing attribute, so FFDC rows carry only PrimaryKey.
		assertEquals("", x(d, "//Record/Row/@NAME"));
		assertNull(dumped("VERBOSE", "ConfigurationDataTracer"));
	}

	@Test
	void dumpsOnCompletionAndOnError() throws Exception {
		tracer = trace(true, true);
		home("T_ORG").selectWithPK(conn, "K1");
		String d = completionDump();
		// Puts three attributes into one string so that a single assertion checks them all.
		assertEquals("createOrder|API|oncompletion", x(d, "concat(//API/@Name, '|', //API/@Type, '|', //API/@DumpCause)"));
		assertFalse(x(d, "//API/@StartTime").isEmpty() || x(d, "//API/@EndTime").isEmpty());
		assertEquals("3", x(d, "/ConfigurationDataDump/Header/Settings/ListRecording/RestrictedRecording/@Limit"));
		assertEquals("O-1", x(d, "/ConfigurationDataDump/Body/Input/Order/@OrderNo"));
		assertEquals("0", x(d, "count(//ErrorDetail)"));
		tracer.dump("YFS10001 failed");
		d = dumped("SEVERE", "$FFDCLogger");
		assertEquals("onerror", x(d, "//API/@DumpCause"));
		assertEquals("YFS10001 failed", x(d, "/ConfigurationDataDump/Body/ErrorDetail"));
		// With both dumps on, the error dump keeps full rows rather than keys only.
		assertEquals("name K1", x(d, "//Record/Row/@NAME"), "full records when both dumps are on");
	}

	@Test
	void anErrorWithoutErrorDumpingIsOnlyVerboseAndNoInputGivesNoInput() throws Exception {
		// A null input with error dumping off: the error dump goes only to VERBOSE and holds no
		// Input element.
		tracer = new ConfigurationDataTracer(false, true, null);
		tracer.dump("failed");
		assertNull(dumped("SEVERE", "$FFDCLogger"));
		String d = dumped("VERBOSE", "ConfigurationDataTracer");
		assertEquals("onerror", x(d, "//API/@DumpCause"));
		assertEquals("0", x(d, "count(//Input)"));
	}

	@Test
	void clearStopsTheRecording() throws Exception {
		tracer = trace(true, true);
		tracer.clear();
		YFCConfigurator.getInstance().getProperty("yfs.max", "10");
		home("T_ORG").selectWithPK(conn, "K1");
		// Clear is expected to unregister both recorders, so neither the property read nor the
		// select may produce a SEVERE record.
		assertTrue(logged.stream().noneMatch(r -> r.getLevel() == Level.SEVERE), "recorded after clear");
	}

	private ConfigurationDataTracer trace(boolean onError, boolean onCompletion) throws Exception {
		return new ConfigurationDataTracer(onError, onCompletion,
				YFCDocument.parse(new ByteArrayInputStream("<Order OrderNo='O-1'/>".getBytes())).getDocument());
	}

	private static YFCEntityDBHome home(String table) {
		// The tests read each fetched row as a Row element with ID as its key attribute.
		return new YFCEntityDBHome(table, "Row", "ID");
	}

	private String completionDump() {
		tracer.dump(null);
		return dumped("VERBOSE", "ConfigurationDataTracer");
	}

	/**
	 * @return the last dump logged at the level on the category, or null
	 */
	private static String dumped(String level, String category) {
		// endsWith matches both the tracer's own logger and its nested FFDCLogger. reduce keeps
		// the last match, so dumped returns the newest dump.
		return logged.stream().filter(r -> r.getLevel().getName().equals(level) && r.getLoggerName().endsWith(category)
				&& r.getMessage().startsWith("<ConfigurationDataDump")).map(LogRecord::getMessage)
				.reduce((a, b) -> b).orElse(null);
	}

	private static String x(String xml, String xpath) throws Exception {
		// With a String result, XPath turns counts into text such as "3" and gives an empty string
		// when no node is found.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, new InputSource(new StringReader(xml)));
	}
}
