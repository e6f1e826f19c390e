/*
 * Reads a column by one-based index as a String; SQL NULL yields null.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

internal object GetStringByIndexFunc: (ResultSet, Int) -> Any? {
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getString(columnIndex)
	}
}
