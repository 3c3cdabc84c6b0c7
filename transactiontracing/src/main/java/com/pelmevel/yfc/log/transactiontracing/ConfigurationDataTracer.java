/*
 * Collects the configuration properties and entity rows read while one API call runs, then writes
 * them as a single XML dump when the call fails or completes. The constructor registers the
 * instance with YFCConfigurator and YFCEntityDBHome, which then call recordProperty,
 * recordEntityObject and recordEntityList, and each result is stored in _configCache. A static
 * settings document, loaded once by initConfigXml, decides which APIs, tables and table types are
 * recorded and how many list rows are kept. dump turns the cache into Header and Body XML and logs
 * it at verbose level, to the FFDC error category, or both. clear unregisters the instance and
 * drops the cache, so it must come after dump.
 */
package com.pelmevel.yfc.log.transactiontracing;

import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Class Responsible for caching All the Configuration dump for Api.
 * 
 * 
 */
public class ConfigurationDataTracer implements
		ITransactionPropertyRecorder,
		ITransactionEntityRecorder {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(ConfigurationDataTracer.class);

	/**
	 * Keys are "propName_propValue" for properties and "table_primaryKey" for entities, so each
	 * one is stored once per transaction.
	 */
	private transient Map<String, ConfigurationData> _configCache = new HashMap<String, ConfigurationData>();

	/**
	 * Shared by all instances; isApiEnabled, isEligibleForRecording and the list-limit lookups
	 * dereference it, so initConfigXml must have returned true before they run.
	 */
	private static YFCDocument configXmlDoc = null;

	public static String MODE_NONE = "NONE"; // recording turned off for both verbose/onerror

	public static String MODE_ON_VERBOSE = "ON_VERBOSE"; // default, recording only for verbose mode

	public static String MODE_ON_ERROR = "ON_ERROR"; // recording only if error occurred

	public static String MODE_ON_ERROR_AND_VERBOSE = "ON_ERROR_AND_VERBOSE"; // recording for both verbose/onerror

	private static String ConfigurationXMLPath = "/resources/ConfigurationDataDump.xml";

    /**
     * For the error case, isApiEnabled checks only these names, case-insensitively, and ignores
     * the settings document.
     */
    private static final String[] PREVENTED_APIS_FOR_ONERROR = { "multiApi" };

	/**
	 * Fallback row limit for restricted lists when the settings document has no
	 * ListRecording/RestrictedRecording element.
	 */
	private static final int RESTRICTED_LIST_LIMIT = 5;

	private static final String TAB_STR =  "\t\t";
	
    
    //Measuring the Time Taken in Recording the Configuration data in this Transaction
    
    private long timeTakenInRecording = 0;
    
	/**
	 * Get the Configuration Dump enable mode. Can be configured in the System
	 * Properties else the default mode is enabled.
	 * 
	 * @return
	 */
	public static String getConfigurationDumpEnableMode() {
		// When the property is not set, the value is MODE_ON_VERBOSE.
		return YFCConfigurator.getInstance().getProperty(
				"api.configuration.dump.mode", MODE_ON_VERBOSE);
	}

	/**
	 * loads the Configuration xml
	 * 
	 */
	public static boolean initConfigXml() {
		// Loads once; after a failure configXmlDoc stays null and the next call tries again.
		if (configXmlDoc == null) {
			InputStream istream = null;
			try {
				_cat.beginTimer("initConfigXml");
				istream = ConfigurationDataTracer.class
						.getResourceAsStream(ConfigurationXMLPath);
				_cat.verbose("getResource:"
						+ ConfigurationDataTracer.class
								.getResource(ConfigurationXMLPath));
				// A missing resource throws here only so that the catch below logs it; callers see
				// a false return, not an exception.
				if (istream == null) {
					throw new YFSException(
							"configuration file not found in claspath:"
									+ ConfigurationXMLPath);
				}
				configXmlDoc = YFCDocument.parse(istream);
				if (configXmlDoc == null) {
					throw new YFSException(
							"configuration document not found for Configuration Data Dump."
									+ configXmlDoc);
				}
			} catch (Exception e) {
				// Every failure, including a parse error, ends up here and is logged instead of
				// propagated.
				_cat.error("Error while reading the configuration xml for Confugration Data Dump."
						+ e.getMessage());
			} finally {
				// The stream is closed in finally so it is released whether or not parsing
				// succeeded.
				_cat.endTimer("initConfigXml");
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {
						// Nothing is left to release.
					}
				}
			}
		}
		// Tells the caller whether the settings document is usable, which the static checks
		// require.
		return configXmlDoc != null;
	}

	/**
	 * True when a dump is logged to the FFDC category after an error.
	 */
	private boolean dumpOnError = false;

	/**
	 * True when every call dumps at verbose level; it also makes dump proceed when there is no
	 * error detail.
	 */
	private boolean dumpOnCompletion = false;

	/**
	 * Deep copy of the request, shown under Body/Input in the dump.
	 */
	private YFCDocument inputXML = null;

	/**
	 * Captured when the tracer is built, so the header names the traceable and group active at
	 * that moment, not at dump time.
	 */
	private String currentAPI = YFCLogRegistry.getCurrentTraceable();
	
	private String currentType = YFCLogRegistry.getCurrentGroup();

	/**
	 * Header StartTime; EndTime is taken when dump builds the header.
	 */
	private YTimestamp startTime = YTimestamp.newTimestamp();

	/**
	 * Constructor to initialize the ConfigurationDataTracer
	 * 
	 * @param dumpOnError
	 *            boolean to enable recording for error mode
	 * @param dumpOnCompletion
	 *            boolean to enable recording for verbose mode
	 */
	public ConfigurationDataTracer(boolean dumpOnError,
			boolean dumpOnCompletion, Document inputXML) {
		/*
		 * register to the TransactionPropertyRecorder to get called for every
		 * property read
		 */
		YFCConfigurator.registerTransactionPropertyRecorder(this);

		/*
		 * register to the TransactionEntityRecorder to get entities objects
		 * returned
		 */
		YFCEntityDBHome.registerTransactionEntityRecorder(this);
		// With dumpOnError true and dumpOnCompletion false, isRunningInFFDC is true, so entity
		// records keep only the primary key.
		this.dumpOnError = dumpOnError;
		this.dumpOnCompletion = dumpOnCompletion;
		// The input is cloned with cloneNode(true) so later changes the API makes to the request
		// do not show in the dump.
		if (inputXML != null && inputXML.getDocumentElement() != null) {
			this.inputXML = YFCDocument.getDocumentFor((Document) inputXML
					.cloneNode(true));
		}
	}
	
	/**
	 * 
	 * @param api  
	 * @param forError - flag to decide if method should return true for onerror
	 * @return return true for those apis that need to select recording, false
	 *         otherwise
	 */
	public static boolean isApiEnabled(String api, boolean forError) {
	    // Only calls in the "API" log group are recorded; a void name or any other group gives
	    // false.
	    if (!YFCCommon.isVoid(api) && "API".equalsIgnoreCase(YFCLogRegistry.getCurrentGroup())){
	        //If dumping is done for onError, then no need to record for Multi Apis
	        if (forError){
	            // For errors the settings document is not read, so only the names in
	            // PREVENTED_APIS_FOR_ONERROR are excluded.
	            for(String s : PREVENTED_APIS_FOR_ONERROR){
	                if (s.equalsIgnoreCase(api)) {
	                    return false;
	                }
	            }
	            return true;
	        }
	        // For verbose recording, an API is excluded when it fully matches the ApiNameRegex
	        // attribute (Pattern.matches needs the whole name to match) or equals an Api child's
	        // Name, ignoring case.
	        YFCElement recordPrevented = configXmlDoc.getDocumentElement()
	                .getChildElement("RecordingPrevented");
	        if (recordPrevented != null) {
	            String preventedApiRegex = recordPrevented.getAttribute("ApiNameRegex");
	            // With a regex such as "get.*", the name "getOrderList" matches and is not
	            // recorded, while "changeOrder" goes on to the Api name list.
	            if(!YFCCommon.isVoid(preventedApiRegex) && Pattern.matches(preventedApiRegex, api)) {
	            	return false;
	            }
	            YFCIterable<YFCElement> itr = recordPrevented
	                    .getChildren("Api");
	            while (itr.hasNext()) {
	                YFCElement apiPreventedEle = itr.next();
	                if (apiPreventedEle != null) {
	                    if (api.equalsIgnoreCase(apiPreventedEle.getAttribute("Name"))) {
	                        return false;
	                    }
	                }
	            }
	        }
	        return true;
	    }
        return false;
    }

	/*
	 * Method for recording the property read
	 */
	@Override
	public void recordProperty(String propName, String propValue) {
	    long startTime = System.currentTimeMillis();
		try {
			// A repeated read of the same name and value keeps the first entry; the same name with
			// a new value makes a second entry.
			String key = propName + "_" + propValue;
			if (!_configCache.containsKey(key)) {
				_configCache.put(key, new ConfigurationData(propName,
						propValue, isRunningInFFDC()));
			}
		} catch (Exception e) {
			_cat.error("Error while recording property " + propName
					+ " for tracing.", e);
		}finally{
		    timeTakenInRecording += (System.currentTimeMillis() - startTime);
		}
	}

	/**
	 * recording only in case of FFDC
	 * 
	 * @return
	 */
	private boolean isRunningInFFDC() {
		// True only in error-only mode; entity records then use FFDCResultRecord and store just
		// the XML name and primary key.
		return !dumpOnCompletion && dumpOnError;
	}

	/*
	 * Method for recording the entity object
	 */
	@Override
	public void recordEntityObject(String primaryKey, String sTable,
			YFCEntity obj, boolean fromCache) {
	    long startTime = System.currentTimeMillis();
		try {
		    // proceed rejects blank keys, repeated cache hits and tables not eligible for
		    // recording.
		    if (!proceed(primaryKey, sTable, fromCache)) {
		        return;
		    }
		    // put replaces any earlier entry for the same table and key, which proceed allows when
		    // the row was read again from the database.
		    _configCache.put(sTable + "_" + primaryKey, new ConfigurationData(
		            primaryKey, sTable, obj, isRunningInFFDC()));
		}  catch (Exception e) {
			_cat.error("Error while recording entity object of " + sTable
					+ " for tracing.", e);
		}finally{
		    timeTakenInRecording += (System.currentTimeMillis() - startTime);
		}
	}

	/*
	 * Method for recording the list
	 */
	@Override
	public void recordEntityList(String primaryKey, String sTable,
			List objList, boolean fromCache) {
	    
	    long startTime = System.currentTimeMillis();
	    
	    try {
	        if (!proceed(primaryKey, sTable, fromCache)) {
	            return;
	        }
	        // An empty or void list is not recorded, so an earlier entry for the same key is kept.
	        if (YFCCommon.isVoid(objList)) {
	            return;
	        }
	        _configCache.put(sTable + "_" + primaryKey,
	                new ConfigurationData(primaryKey, sTable, objList,
	                        isRunningInFFDC()));
		} catch (Exception e) {
			_cat.error("Error while recording entity object of " + sTable
					+ " for tracing.", e);
		}finally{
		    timeTakenInRecording += (System.currentTimeMillis() - startTime);
		}
	}

	/*
	 * clearing the configCache
	 */
	public void clear() {
		// Unregistering first stops the registries from calling this instance while the cache is
		// cleared.
		YFCEntityDBHome.unRegisterTransactionEntityRecorder();
		YFCConfigurator.unRegisterTrasactionConfigurationRecorder();
		// After this, createBodyElement has no cache to read, so dump must run before clear.
		if (_configCache != null) {
			_configCache.clear();
		}
		//Make sure that this is the last step after which no recording data shud be gathered.
		_configCache = null;
	}

	/*
	 * Creates an Element for setting element
	 */
	private YFCElement createSettingElement() {
		// Returns the loaded settings root; createHeaderElement imports a copy, so the shared
		// document is not attached to the header.
		return configXmlDoc.getDocumentElement();
	}

	/*
	 * Creates Header Element of the XML
	 */
	private YFCElement createHeaderElement(boolean onError) {
		YFCDocument headerDoc = YFCDocument.createDocument("Header");

		YFCElement apielem = headerDoc.getDocumentElement().createChild("API");
		// currentAPI and currentType come from the log registry at construction.
		apielem.setAttribute("Name", currentAPI);
                apielem.setAttribute("Type", currentType);
		// A non-void error detail marks the dump as "onerror"; otherwise it is "oncompletion".
		apielem.setAttribute("DumpCause", onError ? "onerror" : "oncompletion");
		apielem.setDateTimeAttribute("StartTime", startTime);
		apielem.setDateTimeAttribute("EndTime", YTimestamp.newTimestamp());

		YFCElement settingEle = createSettingElement();

		// The whole settings document is copied into the header so the dump shows the rules that
		// chose what was recorded.
		headerDoc.getDocumentElement().appendChild(
				headerDoc.importNode(settingEle, true));

		return headerDoc.getDocumentElement();
	}

	/*
	 * Creates Body Element of the Xml
	 */
	private YFCElement createBodyElement(String errorDetail) {
		YFCDocument bodyDoc = YFCDocument.createDocument("Body");

		// Input is left out when the tracer was built without a request document.
		if (!YFCCommon.isVoid(inputXML)) {
			if (!YFCCommon.isVoid(inputXML.getDocumentElement())) {
				YFCElement input = bodyDoc.getDocumentElement().createChild(
						"Input");
				input.appendChild(input.importNode(inputXML
						.getDocumentElement()));
			}
		}

		if (!YFCCommon.isVoid(errorDetail)) {
			YFCElement errorEle = bodyDoc.getDocumentElement().createChild(
					"ErrorDetail");
			errorEle.setNodeValue(errorDetail);
		}

		// HashMap iteration gives the Data elements in no fixed order.
		Iterator<String> itr = _configCache.keySet().iterator();

		while (itr.hasNext()) {
			ConfigurationData dataObj = _configCache.get(itr.next());
			YFCElement dataEle = bodyDoc.getDocumentElement().createChild(
					"Data");
			// Each cache entry gives one Data element, typed by isProperty, with either a Property
			// or an Entity child.
			dataEle.setAttribute("Type",
					dataObj.isProperty ? "Property" : "Entity");

			if (dataObj.isProperty) {
				dataEle.setAttribute("Type", "Property");
				YFCElement prop = createPropertyElement(dataObj);
				if (prop != null) {
					dataEle.appendChild(dataEle.importNode(prop));
				}
			} else {
				dataEle.setAttribute("Type", "Entity");
				YFCElement entEl = createEntityElement(dataObj);
				if (entEl != null) {
					dataEle.appendChild(bodyDoc.importNode(entEl, true));
				}
			}
		}

		return bodyDoc.getDocumentElement();
	}

	/*
	 * Creates Property Element
	 */
	private YFCElement createPropertyElement(ConfigurationData dataObj) {
		// Returns null for void or entity data, and the caller then adds no child.
		if (!YFCCommon.isVoid(dataObj)) {
			if (dataObj.isProperty) {
				YFCDocument propDoc = YFCDocument.createDocument("Property");
				propDoc.getDocumentElement().createChild("Name")
						.setNodeValue(dataObj.propName);
				propDoc.getDocumentElement().createChild("Value")
						.setNodeValue(dataObj.propValue);

				return propDoc.getDocumentElement();
			}
		}

		return null;
	}

	/*
	 * Creates Entity Element
	 */
	private YFCElement createEntityElement(ConfigurationData dataObj) {
		if (!YFCCommon.isVoid(dataObj)) {
			if (!dataObj.isProperty) {
				YFCDocument entDoc = YFCDocument.createDocument("Entity");
				entDoc.getDocumentElement().setAttribute("TableName",
						dataObj.tableName);
				entDoc.getDocumentElement().setAttribute("TableType",
						dataObj.tableType);
				// TotalRecordsFound is the full count, while TotalRecordsCollected is the number
				// of rows kept; a restricted list of 12 rows with limit 5 shows 12 and 5.
				entDoc.getDocumentElement().setAttribute("TotalRecordsFound",
						dataObj.totalRecordsFound);
				entDoc.getDocumentElement().setAttribute(
						"TotalRecordsCollected",
						dataObj.resultRecords.size());
				// The recorded key, the primary key passed to the recorder, is written as
				// WhereClause text.
				entDoc.getDocumentElement().createChild("WhereClause")
						.setNodeValue(dataObj.key);

				YFCElement recsEle = entDoc.getDocumentElement().createChild(
						"Records");

				//Creating the result records element
				for (ResultRecord rec : dataObj.resultRecords) {
					YFCElement recEl = recsEle.createChild("Record");
					// A record without XML still adds an empty Record element, so the Record count
					// matches TotalRecordsCollected.
					if (rec.resultXml != null) {
						recEl.appendChild(entDoc.importNode(rec.resultXml,
								true));
					}
				}

				return entDoc.getDocumentElement();
			}
		}

		return null;
	}

	/**
	 * this method dumps the collected data, when some error occurred or on
	 * completion
	 * 
	 * @param errorDetail
	 *            details of error
	 */
	public void dump(String errorDetail) {
        // The recording time is logged on every call, even when nothing is dumped.
        _cat.timer("Time taken to collect config data for api : " + currentAPI
                + " - [" + timeTakenInRecording + "]");
	    // With no error and verbose dumping off, nothing is built; in error-only mode a successful
	    // call ends here.
	    if (YFCCommon.isVoid(errorDetail) && !dumpOnCompletion){
	        return;
	    }
		try {
			_cat.beginTimer("dumpConfigurationData");
			YFCDocument rootDoc = YFCDocument
					.createDocument("ConfigurationDataDump");

			rootDoc.getDocumentElement().appendChild(
					rootDoc.importNode(
							createHeaderElement(!YFCCommon.isVoid(errorDetail)),
							true));

			rootDoc.getDocumentElement().appendChild(
					rootDoc.importNode(createBodyElement(errorDetail), true));

			// The FFDC log gets the dump only for an error and only when error dumping is on.
			if (!YFCCommon.isVoid(errorDetail)) {
				if (dumpOnError) {
					FFDCLogger.log(rootDoc.getString());
				}
			}
			// A single dump can go to both logs when dumpOnError and dumpOnCompletion are both
			// true and an error occurred.
			if (dumpOnCompletion) {
				_cat.verbose(rootDoc.getString());
			}
		} catch (Exception e) {
			_cat.error("Error while dumping configuration data.", e);
		} finally {
			_cat.endTimer("dumpConfigurationData");
		}
	}

	/*
	 * Creates a text Dump of the configuration date and adds leading tabs to
	 * each line.
	 */
	private StringBuffer createTextDump() {
		{
			// Builds a plain-text version of the cache; the start and end banners appear only when
			// the cache holds at least one entry.
			Iterator<String> itr = _configCache.keySet().iterator();

			int count = 0;
			StringBuffer buff = new StringBuffer();
			while (itr.hasNext()) {
				if (count == 0) {
					buff.append("\n");
					buff
							.append("======Start Dumping Configuration Data Trace======");
					buff.append("\n");
					buff.append("\n");
				}
				ConfigurationData dataObj = _configCache.get(itr.next());

				buff.append("\n");

				buff.append("\n");

				buff.append(dataObj.getText());
				buff.append("\n");
				for (ResultRecord rec : dataObj.resultRecords) {
					buff.append("\n");
					// Each CR or LF in a record's XML becomes a newline plus two tabs, so
					// multi-line XML stays indented under its heading; a CRLF pair gives two
					// newlines.
					buff.append(TAB_STR + rec.getText().replaceAll("[\r\n]", "\n"+ TAB_STR));
				}
				count++;
			}
			if (count > 0) {
				buff.append("\n");
				buff.append("\n");
				buff
						.append("======End Dumping Configuration Data Trace======");
				buff.append("\n");
			}

			return buff;
		}
	}

	/*
	 * Checks if data for an object has already been collected.
	 */
	private boolean proceed(String key, String tableName, boolean fromCache) {
		// Decides whether a recorder call should store data, and a void key or table name is never
		// recorded.
		if (YFCCommon.isVoid(key) || YFCCommon.isVoid(tableName)) {
			return false;
		}
		// A cache hit for an entry already stored adds nothing, so the first capture is kept.
		if (fromCache) {
			if (_configCache.containsKey(tableName + "_" + key)) {
				return false;
			}
		} else {
			// A fresh database read of an entry already stored is re-recorded without checking
			// eligibility again, since it passed when first stored.
			if (_configCache.containsKey(tableName + "_" + key)) {
				return true;
			}
		}

		// check if the table is eligible for recording
		if (!isEligibleForRecording(tableName)) {
			return false;
		}
		return true;
	}

	/*
	 * checks if the table is record able.
	 */
	private static boolean isEligibleForRecording(String tableName) {
		// A table is eligible only if its table type is listed under RecordingAllowed/TableType
		// and the table itself is not listed under RecordingPrevented/Table; both name checks
		// ignore case.
		String tableType = getTableType(tableName);
		YFCElement recordAllowed = configXmlDoc.getDocumentElement()
				.getChildElement("RecordingAllowed");
		if (recordAllowed != null) {
			YFCIterable<YFCElement> itr = recordAllowed
					.getChildren("TableType");
			while (itr.hasNext()) {
				YFCElement allowedTableTypeEle = itr.next();
				if (allowedTableTypeEle != null) {
					String allowed = allowedTableTypeEle.getAttribute("Name");
					if (!YFCCommon.isVoid(allowed)) {
						if (allowed.equalsIgnoreCase(tableType)) {
							// allowed for table type
							// but if prevented for particular table,
							// then prevent recording
							YFCElement recordPrevented = configXmlDoc
									.getDocumentElement().getChildElement(
											"RecordingPrevented");
							// The table-level exclusion is checked only once the type is allowed,
							// so it can only narrow an allowed type.
							if (recordPrevented != null) {
								YFCIterable<YFCElement> itr1 = recordPrevented
										.getChildren("Table");
								while (itr1.hasNext()) {
									YFCElement tablePreventedEle = itr1.next();
									if (tablePreventedEle != null) {
										if (tableName
												.equalsIgnoreCase(tablePreventedEle
														.getAttribute("Name"))) {
											return false;
										}
									}
								}
							}
							return true;
						}
					}
				}
			}
		}
		// Without a RecordingAllowed element, or with no matching type, nothing is recorded.
		return false;
	}

	/*
	 * Method to get the table tyoe for a tablename.
	 */
	private static String getTableType(String tableName) {
		// The table type comes from ColonyConfig and is used by the settings checks.
		return ColonyConfig.getInstance().getTableTypeForTable(tableName);
	}

	/**
	 * Class representing the configuration data.
	 * 
	 * 
	 */
	private static class ConfigurationData {
		/**
		 * For entities, the primary key given by the recorder; it is written as WhereClause and
		 * used in the text heading.
		 */
		String key;

		String tableName;

		String tableType;

		String propName;

		String propValue;

		/**
		 * Chooses between the property fields and the entity fields when the dump is rendered.
		 */
		boolean isProperty = false;

		/**
		 * Passed to ResultRecord.getInstance to pick full XML or the primary key alone.
		 */
		boolean ffdcMode = true;

		/**
		 * A summary such as "Found List of 12 record(s)...Showing 5 record(s)" used in the text
		 * dump.
		 */
		StringBuffer resultRecordHeading = new StringBuffer("");

		/**
		 * The number of rows the lookup returned, which can be more than the number kept in
		 * resultRecords.
		 */
		int totalRecordsFound = 0;

		List<ResultRecord> resultRecords = new ArrayList<ResultRecord>();

		/*Constructor for creating an object of type Property*/
		private ConfigurationData(String propName, String propValue,
				boolean ffdc) {
			this.propName = propName;
			this.propValue = propValue;
			this.isProperty = true;
			this.ffdcMode = ffdc;
		}

		/*Constructor for creating an object of type Entity*/
		private ConfigurationData(String key, String tableName,
				YFCEntity obj, boolean ffdc) {
			this.tableName = tableName;
			this.key = key;
			this.ffdcMode = ffdc;

			this.tableType = getTableType(this.tableName);
			// A single-object lookup counts as 1 row when an object is present and 0 when it is
			// void.
			this.totalRecordsFound = YFCCommon.isVoid(obj) ? 0 : 1;
			// Tables listed under ListRecording/PreventedRecording keep their counts but get no
			// row content.
			boolean prevented = isPreventedForListing();
			if (!prevented) {
				this.createEntityResultRecords(obj);
			}
			this.resultRecordHeading.append("Found " + this.totalRecordsFound + " record...");
			this.resultRecordHeading.append("Showing "
					+ this.resultRecords.size() + " record");
		}

		/*Constructor for creating an object of eentity obejct of type List*/
		private ConfigurationData(String key, String tableName, List objList,
				boolean ffdc) {
			this.tableName = tableName;
			this.key = key;
			this.ffdcMode = ffdc;

			this.tableType = getTableType(this.tableName);
			// Read before any limit is applied, so the count shows how many rows there were in
			// total.
			this.totalRecordsFound = objList.size();
			boolean prevented = isPreventedForListing();
			int recordsToShow = 0;
			if (!prevented) {
				recordsToShow = objList.size();
				// Cutting a list down needs two things: more rows than the limit, and the table or
				// its type listed under RestrictedRecording.
				int restrictedListLimit = getRestrictedListLimit();
				// Example: with limit 5, a 12-row list for a restricted table keeps rows 0 to 4; a
				// table that is not listed keeps all 12.
				if (objList.size() > restrictedListLimit) {
					boolean isRestricted = restrictedListRecoding();
					if (isRestricted) {
						recordsToShow = restrictedListLimit;
					}
				}
				for (int k = 0; k < recordsToShow; k++) {
					Object ob = objList.get(k);
					// Void elements and objects that are not YFCEntity are skipped, so
					// resultRecords can end up smaller than recordsToShow.
					if (!YFCCommon.isVoid(ob) && ob instanceof YFCEntity) {
						this.createEntityResultRecords((YFCEntity) ob);
					}
				}
			}
			// The heading reports recordsToShow, not how many records were actually created.
			this.resultRecordHeading
					.append("Found List of " + objList.size() + " record(s)...");
			this.resultRecordHeading.append("Showing " + recordsToShow
					+ " record(s)");
		}

		/*
		 * return the restriction limit for selected tables or table types.
		 */
		private int getRestrictedListLimit() {
			// Reads the Limit attribute of ListRecording/RestrictedRecording when that element
			// exists; otherwise the limit is RESTRICTED_LIST_LIMIT.
			YFCElement listRecording = configXmlDoc.getDocumentElement()
					.getChildElement("ListRecording");
			if (listRecording != null) {
				YFCElement res_recordingEl = listRecording.getChildElement("RestrictedRecording");
				if (res_recordingEl != null) {
					return res_recordingEl.getIntAttribute("Limit");
				}
			}
			return RESTRICTED_LIST_LIMIT;
		}

		/*
		 * return true if list for this record is to be restricted.
		 */
		private boolean restrictedListRecoding() {
			// A list is restricted when RestrictedRecording names this table's type under
			// TableType or this table under Table, ignoring case.
			YFCElement listRecording = configXmlDoc.getDocumentElement()
					.getChildElement("ListRecording");
			if (listRecording != null) {
				YFCElement resRecordingEl = listRecording.getChildElement("RestrictedRecording");
				if (resRecordingEl != null) {
					//check for table types
					YFCIterable<YFCElement> itr1 =  resRecordingEl.getChildren("TableType");
					while(itr1.hasNext()){
						YFCElement restrTableTypeEl = itr1.next();
						if (restrTableTypeEl != null) {
							String restrTableTypeStr = restrTableTypeEl.getAttribute("Name");
							if (restrTableTypeStr != null && restrTableTypeStr.equalsIgnoreCase(tableType)) {
								return true;
							}
						}
					}
					//check for the tables
					YFCIterable<YFCElement> itr2 =  resRecordingEl.getChildren("Table");
					while(itr2.hasNext()){
						YFCElement restrTableEl = itr2.next();
						if (restrTableEl != null) {
							String restrTableStr = restrTableEl.getAttribute("Name");
							if (restrTableStr != null && restrTableStr.equalsIgnoreCase(tableName)) {
								return true;
							}
						}
					}
				}
			}			
			return false;
		}

		/*
		 * checks if the current table is prevented for recording
		 */
		private boolean isPreventedForListing() {
			// Only table names are checked for list prevention here, not table types.
			YFCElement listRecording = configXmlDoc.getDocumentElement()
					.getChildElement("ListRecording");
			if (listRecording != null) {
				YFCElement preventedListRecordingEle = listRecording
						.getChildElement("PreventedRecording");
				if (preventedListRecordingEle != null) {
					//check for table names
					YFCIterable<YFCElement> itr = preventedListRecordingEle.getChildren("Table");
					while(itr.hasNext()){
						YFCElement tablePreventedListRecordingEle = itr.next();
						if (tablePreventedListRecordingEle != null) {
							String preventedStr = tablePreventedListRecordingEle.getAttribute("Name");
							if (preventedStr != null && preventedStr.equalsIgnoreCase(tableName)) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/*creates result records for the entity objects*/
		private void createEntityResultRecords(YFCEntity obj) {
			// Void objects add no row, so resultRecords holds only real entities.
			if (YFCCommon.isVoid(obj)) {
				return;
			}
			this.resultRecords.add(ResultRecord.getInstance(tableName, obj,
					ffdcMode));
		}

		/*
		 * creates a text representation of the configuration data.
		 */
		private String getText() {
			// Builds the text block of one entry: a ruled heading naming the property or the
			// table, its type and key, then the indented record summary.
			StringBuffer buf = new StringBuffer();
			buf
					.append("----------------------------------------------------------------------");
			buf.append("\n");
			if (isProperty) {
				buf.append("Property:" + propName + "=" + propValue);
			} else {
				buf.append("Entity:" + tableName + "[" + tableType + "]" + "\t"
						+ key);
			}
			buf.append("\n");
			buf
					.append("----------------------------------------------------------------------");
			buf.append("\n");
			buf.append(TAB_STR + this.resultRecordHeading);
			return buf.toString();
		}
	}

	/**
	 * Represents an object.
	 * 
	 * 
	 */
	private static class ResultRecord {

		/**
		 * factory , returns an object of FFDCResultRecord if mode is FFDC else
		 * Object of ResultRecord type
		 * 
		 * @param tableCode
		 * @param obj
		 * @param ffdc
		 * @return
		 */
		private static ResultRecord getInstance(String tableCode,
				YFCEntity obj, boolean ffdc) {
			// The subclass is chosen first and readEntityObject runs after construction, so the
			// FFDC override decides what XML is kept.
			ResultRecord instance = null;
			if (ffdc) {
				instance = new FFDCResultRecord(tableCode, obj);
			} else {
				instance = new ResultRecord(tableCode, obj);
			}
			instance.readEntityObject(obj);
			return instance;
		}

		/**
		 * Set once by readEntityObject; null means the record has no content, and getText then
		 * returns an empty string.
		 */
		protected YFCElement resultXml = null;

		private String getText() {
			return resultXml != null ? resultXml.getString() : "";
		}

		/**
		 * FFDCResultRecord overrides this method
		 * 
		 * @param obj
		 */
		protected void readEntityObject(YFCEntity obj) {
			// Full mode keeps the entity's whole XML from basicGetXML, built into a new document.
			this.resultXml = obj
					.basicGetXML(YFCDocument.createDocument());
		}

		/**
		 * The arguments are unused; the content is filled in by getInstance through
		 * readEntityObject.
		 */
		private ResultRecord(String tableCode, YFCEntity obj) {

		}
	}

	private static class FFDCResultRecord extends ResultRecord {

		/**
		 * this record is just to trace the entity object which is created and
		 * its primary key
		 */
		@Override
		protected void readEntityObject(YFCEntity obj) {
			// Keeps only an element named by the entity's XML name with its PrimaryKey attribute,
			// so an error dump shows which rows were read but not their data.
			YFCDocument root = YFCDocument.createDocument(obj
					.getDBHomeInstance().getXMLName());
			root.getDocumentElement().setAttribute("PrimaryKey",
					obj.getPrimaryKey());
			resultXml = root.getDocumentElement();
		}

		private FFDCResultRecord(String tableCode, YFCEntity obj) {
			super(tableCode, obj);
		}
	}

	/**
	 * Logs error dumps at error level on a category of its own, kept apart from the tracer's
	 * verbose output.
	 */
	static class FFDCLogger {

		private static YFCLogCategory _catFFDC = YFCLogCategory
				.instance(FFDCLogger.class);

		private static void log(Object obj) {
			_catFFDC.error(obj);
		}
	}
}
