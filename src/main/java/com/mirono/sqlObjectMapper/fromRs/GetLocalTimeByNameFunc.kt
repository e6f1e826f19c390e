package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Time], конвертированное к [java.time.LocalTime] */
internal object GetLocalTimeByNameFunc: (ResultSet, String) -> Any? {
	/**
	 * Same reading as GetLocalTimeByIndexFunc, but looked up by column label.
	 */
	override fun invoke(rs: ResultSet, columnName: String): Any? {
		return rs.getTime(columnName)?.toLocalTime()
	}
}
