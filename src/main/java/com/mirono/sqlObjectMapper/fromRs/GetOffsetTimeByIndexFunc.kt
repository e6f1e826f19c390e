package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet
import java.time.OffsetTime
import java.time.ZoneOffset

/** Возвращает поле с типом [java.sql.Time], конвертированное в [OffsetTime] со смещением UTC */
internal object GetOffsetTimeByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * The wall-clock time is labelled UTC without shifting. Fractions of a second are lost through
	 * java.sql.Time.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getTime(columnIndex)?.toLocalTime()?.let { OffsetTime.of(it, ZoneOffset.UTC) }
	}
}
