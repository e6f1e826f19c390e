/*
 * Reads rows as values of one type, taking column 1 of each row through the extractor chosen once
 * for that type. Closing the stream closes the result set; toList and toSet do this through use.
 */
package com.mirono.sqlObjectMapper.fromRs.resultSetProcessing

import com.mirono.sqlObjectMapper.fromRs.DefaultRsValueExtractor
import java.sql.ResultSet
import java.util.stream.Collectors
import java.util.stream.Stream
import java.util.stream.StreamSupport
import kotlin.reflect.KClass

class ScalarResultSet<T : Any>(private val resultSet: ResultSet, resultSetType: KClass<T>) : ResultSetProcessor<T> {
    // Reads the value of the first column of the current row
    private val getValueFunc = {
        val getByIndexFunc = DefaultRsValueExtractor.provideGetByIndexFunc(resultSetType);
        { rs: ResultSet -> getByIndexFunc(rs, 1) }
    }()

    constructor(resultSet: ResultSet, resultSetType: Class<T>) : this(resultSet, resultSetType.kotlin)

    override fun toStream(): Stream<T> =
        StreamSupport.stream(RsSpliterator(resultSet, getValueFunc), false).onClose { close() } as Stream<T>


    override fun toList() = toStream().use { it.toList() }
    override fun toSet() = toStream().use { it.collect(Collectors.toSet()) }
    override fun firstOnly(): T? {
        // Reads at most one row, then closes the result set; an empty result gives null.
        val out = resultSet.use { if (resultSet.next()) getValueFunc(resultSet) else null }
        return out as T?
    }

    override fun close() = resultSet.close()
}
