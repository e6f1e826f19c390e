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
    private val getByIndexFunc = provideGetByIndexFunc(type.classifier as KClass<*>)

    private val extractByNameFunc: ((ResultSet, String) -> Any?)? = when (type.classifier) {
        Long::class -> DefaultRsValueExtractorExtractByNameFuncClosure
        LocalTime::class -> DefaultRsValueExtractorExtractByNameFuncClosure10
        LocalDate::class -> DefaultRsValueExtractorExtractByNameFuncClosure11
        LocalDateTime::class -> DefaultRsValueExtractorExtractByNameFuncClosure12
        else -> null
    }

    override fun extractValueByIndex(rs: ResultSet, columnIndex: Int): Any? = getByIndexFunc(rs, columnIndex)

    override fun extractValueByName(rs: ResultSet, columnName: String): Any? =
        if (extractByNameFunc != null) extractByNameFunc(rs, columnName) else super.extractValueByName(rs, columnName)

    companion object {
        internal fun provideGetByIndexFunc(kClass: KClass<*>): (ResultSet, Int) -> Any? = when (kClass) {
            Long::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure
            Int::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure2
            Double::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure3
            Short::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure4
            Boolean::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure5
            Byte::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure6
            BigDecimal::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure7
            ByteArray::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure8
            String::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure9
            LocalTime::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure10
            LocalDate::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure11
            LocalDateTime::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure12
            OffsetDateTime::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure13
            OffsetTime::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure14
            Instant::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure15
            ZonedDateTime::class -> DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure16
            else ->
                if (kClass.isSubclassOf(Enum::class)) DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure17(kClass)
                else DefaultRsValueExtractorCompanionProvideGetByIndexFuncClosure18
        }

        internal fun checkPrimitiveNull(value: Any, rs: ResultSet): Any? = if (rs.wasNull()) null else value

        internal fun toEnum(value: String, kClass: KClass<*>): Any =
            kClass.java.enumConstants.first { (it as Enum<*>).name == value }
    }
}
