package com.mirono.sqlObjectMapper.fromRs

import java.sql.ResultSet
import kotlin.reflect.KClass

/** Объект, который возвращает значение, которое находится в поле с типом [String], приведённое к типу [propertyClass]. Используется тогда,
 * когда требуется получить по позиции поля поле, представляющее Java/Kotlin enum */
internal class GetEnumByIndexFunc(private val propertyClass: KClass<*>): (ResultSet, Int) -> Any? {
	/**
	 * The column holds the constant's name. SQL NULL gives null, and an unknown name throws from
	 * toEnum.
	 */
	override fun invoke(rs: ResultSet, columnIndex: Int): Any? {
		return rs.getString(columnIndex)?.let { DefaultRsValueExtractor.toEnum(it, propertyClass) }
	}
}
