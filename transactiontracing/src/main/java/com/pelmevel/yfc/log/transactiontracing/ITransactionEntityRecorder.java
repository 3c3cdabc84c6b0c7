package com.pelmevel.yfc.log.transactiontracing;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

/**
 * Gets every row and list returned by a YFCEntityDBHome on the thread it is registered on.
 */
public interface ITransactionEntityRecorder {

	/**
	 * @param obj the row, or null when none was found
	 */
	void recordEntityObject(String primaryKey, String tableName, YFCEntity obj, boolean fromCache);

	/**
	 * @param primaryKey the where clause and its values
	 */
	void recordEntityList(String primaryKey, String tableName, List<YFCEntity> objList, boolean fromCache);
}
