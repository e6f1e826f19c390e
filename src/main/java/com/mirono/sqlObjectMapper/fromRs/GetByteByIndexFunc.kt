/*
 * Reads a byte by index; JDBC yields 0 for SQL NULL, so checkPrimitiveNull also gets the result
 * set.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

internal object GetByteByIndexFunc: (ResultSet, Int) -> Any? {
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return DefaultRsValueExtractor.checkPrimitiveNull(rs.getByte(columnIndex), rs)
	}
}
