/*
 * Reads a long by column label; JDBC yields 0 for SQL NULL, so checkPrimitiveNull also gets the
 * result set.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

internal object GetLongByNameFunc: (ResultSet, String) -> Any? {
	override fun invoke(rs: ResultSet, columnName: String): Any? {
		return DefaultRsValueExtractor.checkPrimitiveNull(rs.getLong(columnName), rs)
	}
}
