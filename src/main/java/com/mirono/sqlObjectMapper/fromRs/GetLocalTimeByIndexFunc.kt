package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet

/** Возвращает поле с типом [java.sql.Time], конвертированное к [java.time.LocalTime] */
internal object GetLocalTimeByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * java.sql.Time.toLocalTime keeps whole seconds only; SQL NULL stays null.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getTime(columnIndex)?.toLocalTime()
	}
}
