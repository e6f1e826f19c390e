/*
 * Adapts a ResultSet to a Spliterator: each tryAdvance moves the cursor one row and maps that row.
 * It never splits, so streams built on it run sequentially.
 */
package com.mirono.sqlObjectMapper.fromRs.resultSetProcessing

import java.sql.ResultSet
import java.util.Spliterator
import java.util.function.Consumer

internal class RsSpliterator<T>(val resultSet: ResultSet, val resultSetToData: (ResultSet) -> T) : Spliterator<T> {
    override fun tryAdvance(action: Consumer<in T>): Boolean {
        if (resultSet.next()) {
            action.accept(resultSetToData(resultSet))
            return true
        }
        return false
    }

    override fun trySplit(): Spliterator<T>? = null
    /**
     * The row count is not known in advance, so the maximum value is reported.
     */
    override fun estimateSize(): Long = Long.MAX_VALUE
    override fun characteristics(): Int = Spliterator.NONNULL
}
