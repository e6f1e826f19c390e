/*
 * Reads a property value from a result set column by index, and resolves lookup by name to an
 * index through findColumn. The companion creates an extractor class reflectively from the
 * property's type and annotations.
 */
package com.mirono.sqlObjectMapper.fromRs

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import java.sql.ResultSet
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** Reads the value of a property from a result set column */
interface RsValueExtractor {
    fun extractValueByIndex(rs: ResultSet, columnIndex: Int): Any?

    fun extractValueByName(rs: ResultSet, columnName: String): Any? = extractValueByIndex(rs, rs.findColumn(columnName))

    companion object {
        internal fun createInstance(
            kClass: KClass<out RsValueExtractor>,
            kType: KType,
            annotations: Array<Annotation>,
        ): RsValueExtractor {
            // Look for a (KType, Array<Annotation>) constructor
            val constructor = kClass.constructors.firstOrNull {
                // Only a constructor whose parameter classifiers are exactly KType then Array, in
                // that order, qualifies; the first match is used.
                it.parameters.map { parameter -> parameter.type.classifier } == listOf(KType::class, Array<Annotation>::class)
            } ?: throw SqlObjectMapperException("$kClass doesn't have constructor of type (KType, Array<Annotation>)")
            return constructor.call(kType, annotations)
        }
    }
}
