/*
 * Reads a boolean by index; JDBC yields false for SQL NULL, so checkPrimitiveNull also gets the
 * result set.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

internal object GetBooleanByIndexFunc: (ResultSet, Int) -> Any? {
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return DefaultRsValueExtractor.checkPrimitiveNull(rs.getBoolean(columnIndex), rs)
	}
}
