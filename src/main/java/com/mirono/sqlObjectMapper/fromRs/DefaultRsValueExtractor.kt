/*
 * Reads one mapped property's value from a row, using reader functions picked once, at
 * construction, from the property's Kotlin class. Enums get a reader bound to their own class, and
 * classes outside the table get a generic object reader. Only Long and the three local date and
 * time types have by-name readers of their own. Every other type uses the interface's default
 * extractValueByName. The companion's helpers are shared with the reader objects.
 */
package com.mirono.sqlObjectMapper.fromRs

import java.math.BigDecimal
import java.sql.ResultSet
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZonedDateTime
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf

/** Extractor of every property without its own: reads the column as the property's type */
class DefaultRsValueExtractor(type: KType, annotations: Array<Annotation>) : RsValueExtractor {
    /**
     * Resolved once, so each row costs a single call. The type's classifier must be a class for
     * this cast to succeed.
     */
    private val getByIndexFunc = provideGetByIndexFunc(type.classifier as KClass<*>)

    /**
     * Null marks a type without a by-name reader of its own.
     */
    private val extractByNameFunc: ((ResultSet, String) -> Any?)? = when (type.classifier) {
        Long::class -> GetLongByNameFunc
        LocalTime::class -> GetLocalTimeByNameFunc
        LocalDate::class -> GetLocalDateByNameFunc
        LocalDateTime::class -> GetLocalDateTimeByNameFunc
        else -> null
    }

    override fun extractValueByIndex(rs: ResultSet, columnIndex: Int): Any? = getByIndexFunc(rs, columnIndex)

    override fun extractValueByName(rs: ResultSet, columnName: String): Any? =
        if (extractByNameFunc != null) extractByNameFunc(rs, columnName) else super.extractValueByName(rs, columnName)

    companion object {
        // Matches the exact class. For example, Int picks GetIntByIndexFunc, an enum such as Size
        // picks GetEnumByIndexFunc(Size::class), and a class outside the table, such as UUID,
        // picks GetObjectByIndexFunc.
        internal fun provideGetByIndexFunc(kClass: KClass<*>): (ResultSet, Int) -> Any? = when (kClass) {
            Long::class -> GetLongByIndexFunc
            Int::class -> GetIntByIndexFunc
            Double::class -> GetDoubleByIndexFunc
            Short::class -> GetShortByIndexFunc
            Boolean::class -> GetBooleanByIndexFunc
            Byte::class -> GetByteByIndexFunc
            BigDecimal::class -> GetBigDecimalByIndexFunc
            ByteArray::class -> GetBytesByIndexFunc
            String::class -> GetStringByIndexFunc
            LocalTime::class -> GetLocalTimeByIndexFunc
            LocalDate::class -> GetLocalDateByIndexFunc
            LocalDateTime::class -> GetLocalDateTimeByIndexFunc
            OffsetDateTime::class -> GetOffsetDateTimeByIndexFunc
            OffsetTime::class -> GetOffsetTimeByIndexFunc
            Instant::class -> GetInstantByIndexFunc
            ZonedDateTime::class -> GetZonedDateTimeByIndexFunc
            else ->
                if (kClass.isSubclassOf(Enum::class)) GetEnumByIndexFunc(kClass)
                else GetObjectByIndexFunc
        }

        // Must follow the getter that produced value, because wasNull reports on the last column
        // read. A NULL BIGINT reads as 0 from getLong and is returned here as null.
        internal fun checkPrimitiveNull(value: Any, rs: ResultSet): Any? = if (rs.wasNull()) null else value

        // Matches the constant's name exactly, case included. kClass must be an enum class. A name
        // with no matching constant, such as big for BIG, makes first throw
        // NoSuchElementException.
        internal fun toEnum(value: String, kClass: KClass<*>): Any =
            kClass.java.enumConstants.first { (it as Enum<*>).name == value }
    }
}
