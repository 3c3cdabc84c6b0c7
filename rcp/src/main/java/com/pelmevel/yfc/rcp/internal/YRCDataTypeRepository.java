package com.pelmevel.yfc.rcp.internal;

/**
 * Display settings of data types.
 */
public class YRCDataTypeRepository {

	private static YRCDataTypeRepository instance = new YRCDataTypeRepository();

	private boolean displayDoubleQuantity;

	public static YRCDataTypeRepository getInstance() {
		return instance;
	}

	/**
	 * Reads whether quantities show as decimals (setting yrc.displayDoubleQuantity).
	 */
	public void applyDisplayDoubleQuantity() {
		displayDoubleQuantity = Boolean.getBoolean("yrc.displayDoubleQuantity");
	}
}
