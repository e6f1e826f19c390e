package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet
import java.time.OffsetDateTime
import java.time.ZoneOffset

/** Возвращает поле с типом [java.sql.Timestamp], конвертированное в [OffsetDateTime] со смещением UTC */
internal object GetOffsetDateTimeByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * The wall-clock value is labelled UTC without shifting, so a stored 10:14 reads as 10:14Z.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getTimestamp(columnIndex)?.toLocalDateTime()?.let { OffsetDateTime.of(it, ZoneOffset.UTC) }
	}
}
