package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Timestamp], конвертированное к [java.time.LocalDateTime] */
internal object GetLocalDateTimeByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * Takes the Timestamp's wall-clock fields; SQL NULL stays null.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getTimestamp(columnIndex)?.toLocalDateTime()
	}
}
