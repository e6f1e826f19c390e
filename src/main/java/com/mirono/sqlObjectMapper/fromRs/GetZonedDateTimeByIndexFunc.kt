package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet
import java.time.ZoneOffset
import java.time.ZonedDateTime

/** Объект, который возвращает поле с типом [java.sql.Timestamp], конвертированное в [ZonedDateTime] с зоной UTC */
internal object GetZonedDateTimeByIndexFunc: (ResultSet, Int) -> Any? {
	/**
	 * The wall-clock value is labelled with the fixed offset UTC, not a region zone, and is not
	 * shifted.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getTimestamp(columnIndex)?.toLocalDateTime()?.let { ZonedDateTime.of(it, ZoneOffset.UTC) }
	}
}
