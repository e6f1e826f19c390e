/*
 * Returns the column at a one-based index as whatever object the JDBC driver maps it to, or null.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает значение с типом [Any]. */
internal object GetObjectByIndexFunc: (ResultSet, Int) -> Any? {
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getObject(columnIndex)
	}
}
