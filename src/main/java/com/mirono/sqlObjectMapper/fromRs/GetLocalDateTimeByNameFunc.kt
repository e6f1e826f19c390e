package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Timestamp], конвертированное к [java.time.LocalDateTime] */
internal object GetLocalDateTimeByNameFunc: (ResultSet, String) -> Any? {
	/**
	 * Same reading as GetLocalDateTimeByIndexFunc, but looked up by column label.
	 */
	override fun invoke(rs: ResultSet, columnName: String): Any? {
		return rs.getTimestamp(columnName)?.toLocalDateTime()
	}
}
