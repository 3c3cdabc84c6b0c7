// Stand-in for outside code: ColonyConfig, the colony configuration that knows each table's type.
package com.obbenor.woodstock.util.frame.colony;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Gives the type of a table (for example CONFIGURATION, MASTER, TRANSACTION) from
 * /colony_table_types.properties on the class path, one TABLE_NAME=TYPE a line.
 */
public class ColonyConfig {

	private static final ColonyConfig instance = new ColonyConfig();

	private final Properties tableTypes = new Properties();

	private ColonyConfig() {
		try (InputStream in = ColonyConfig.class.getResourceAsStream("/colony_table_types.properties")) {
			if (in != null) {
				tableTypes.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static ColonyConfig getInstance() {
		return instance;
	}

	/**
	 * @return the table's type, or null for a table not in the file
	 */
	public String getTableTypeForTable(String tableName) {
		return tableName == null ? null : tableTypes.getProperty(tableName);
	}
}
