package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Date], конвертированное к [java.time.LocalDate] */
internal object GetLocalDateByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * The safe call keeps SQL NULL as null instead of throwing.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getDate(columnIndex)?.toLocalDate()
	}
}
