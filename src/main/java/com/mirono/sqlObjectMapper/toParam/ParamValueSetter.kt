/*
 * Binds one property value into a PreparedStatement in two steps. convertValue maps java.time
 * values and enums to JDBC types, then setIntoStmt picks the typed setter for the converted
 * value's runtime type. Subclasses can override either step. createInstance builds such a subclass
 * reflectively, and the companion helpers let overrides reuse the defaults.
 */
package com.mirono.sqlObjectMapper.toParam

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import java.math.BigDecimal
import java.sql.Date
import java.sql.PreparedStatement
import java.sql.Time
import java.sql.Timestamp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.reflect.KClass
import kotlin.reflect.KType

open class ParamValueSetter(
    protected val propertyType: KType,
    protected val annotations: Array<Annotation>,
) {
    /**
     * Throws ClassCastException if the property's type is a type parameter rather than a class.
     */
    protected val propertyClass: KClass<*> = propertyType.classifier as KClass<*>

    companion object {
        internal fun createInstance(
            kClass: KClass<out ParamValueSetter>,
            kType: KType,
            annotations: Array<Annotation>,
        ): ParamValueSetter {
            // Look for a (KType, Array<Annotation>) constructor
            val constructor = kClass.constructors.firstOrNull {
                // Only the first constructor with exactly these two parameter kinds is used.
                it.parameters.size == 2
                && it.parameters[0].type.classifier == KType::class
                && it.parameters[1].type.classifier == Array<Annotation>::class
            }
            if (constructor != null) {
                return constructor.call(kType, annotations)
            }
            // Reached when the setter class named by SqlParam lacks the constructor, so the
            // failure surfaces while the class mapping is being built.
            throw SqlObjectMapperException("$kClass doesn't have constructor of type (KType, KAnnotatedElement)")
        }

        // Offset and zoned values are first moved to UTC and then stripped of their offset; for
        // example, OffsetTime 10:00+02:00 becomes Time 08:00. Local values keep their wall-clock
        // fields. Instant goes through epoch milliseconds, so sub-millisecond precision is
        // dropped. Enums become their constant name, not their ordinal.
        internal fun _convertValue(value: Any?): Any? {
            return when (value) {
                is LocalTime -> Time.valueOf(value)
                is LocalDate -> Date.valueOf(value)
                is LocalDateTime -> Timestamp.valueOf(value)
                is OffsetDateTime -> Timestamp.valueOf(value.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime())
                is OffsetTime -> Time.valueOf(value.withOffsetSameInstant(ZoneOffset.UTC).toLocalTime())
                is Instant -> Timestamp(value.toEpochMilli())
                is ZonedDateTime -> Timestamp.valueOf(value.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime())
                is Enum<*> -> value.name
                else -> value
            }
        }

        // Picks the setter from the runtime type. Types not listed here, such as Float or UUID,
        // fall through to setObject and are left to the driver.
        internal fun _setIntoStmt(stmt: PreparedStatement, paramPosition: Int, value: Any?) {
            when (value) {
                null -> stmt.setObject(paramPosition, null)
                is Long -> stmt.setLong(paramPosition, value)
                is Int -> stmt.setInt(paramPosition, value)
                is BigDecimal -> stmt.setBigDecimal(paramPosition, value)
                is Double -> stmt.setDouble(paramPosition, value)
                is Short -> stmt.setShort(paramPosition, value)
                is Boolean -> stmt.setBoolean(paramPosition, value)
                is String -> stmt.setString(paramPosition, value)
                is Byte -> stmt.setByte(paramPosition, value)
                is ByteArray -> stmt.setBytes(paramPosition, value)
                is Time -> stmt.setTime(paramPosition, value)
                is Date -> stmt.setDate(paramPosition, value)
                is Timestamp -> stmt.setTimestamp(paramPosition, value)
                else -> stmt.setObject(paramPosition, value)
            }
        }
    }

    open fun convertValue(value: Any?): Any? = _convertValue(value)

    /**
     * Receives whatever convertValue returned, so an override of one step must accept the other's
     * output.
     */
    open fun setIntoStmt(stmt: PreparedStatement, paramPosition: Int, convertedValue: Any?) = _setIntoStmt(stmt, paramPosition, convertedValue)
}
