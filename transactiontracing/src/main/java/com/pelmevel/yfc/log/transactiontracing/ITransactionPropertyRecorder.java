package com.pelmevel.yfc.log.transactiontracing;

/**
 * Gets every property read through YFCConfigurator on the thread it is registered on.
 */
public interface ITransactionPropertyRecorder {

	void recordProperty(String propName, String propValue);
}
