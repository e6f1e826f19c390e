/*
 * Common read interface for result set wrappers: collect rows as a list or set, stream them, or
 * take the first one.
 */
package com.mirono.sqlObjectMapper.fromRs.resultSetProcessing

import java.sql.SQLException
import java.util.stream.Stream

interface ResultSetProcessor<T> : AutoCloseable {
    @Throws(SQLException::class)
    fun toList(): List<T>
    @Throws(SQLException::class)
    fun toSet(): Set<T>
    fun toStream(): Stream<T>
    @Throws(SQLException::class)
    fun firstOnly(): T?
}
