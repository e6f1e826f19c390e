package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Date], конвертированное к [java.time.LocalDate] */
internal object GetLocalDateByNameFunc: (ResultSet, String) -> Any? {
	/**
	 * Same reading as GetLocalDateByIndexFunc, but looked up by column label.
	 */
	override fun invoke(rs: ResultSet, columnName: String): Any? {
		return rs.getDate(columnName)?.toLocalDate()
	}
}
