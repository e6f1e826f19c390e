/*
 * Wraps a ResultSet with a whole-class mapping and turns its rows into mapped objects, choosing a
 * parsing strategy by the mapping's relation kind. List and set results drain the result set and
 * close it. First-row and stream access are allowed only when there is no to-many or recursive
 * relation.
 */
package com.mirono.sqlObjectMapper.fromRs.resultSetProcessing

import com.mirono.sqlObjectMapper.MappingProvider
import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping
import com.mirono.sqlObjectMapper.fromRs.strategies.ParseRsForNoRelation
import com.mirono.sqlObjectMapper.fromRs.strategies.ParseRsForRecursiveRelation
import com.mirono.sqlObjectMapper.fromRs.strategies.ParseRsForToManyRelation
import java.sql.ResultSet
import java.sql.SQLException
import java.util.stream.Stream
import kotlin.reflect.KClass

class MResultSet<T : Any>(private val resultSet: ResultSet, private val mapping: RsTotalClassMapping) : ResultSetProcessor<T> {
    /**
     * The secondary constructors look up the mapping for the type through MappingProvider.
     */
    constructor(resultSet: ResultSet, type: KClass<T>) : this(resultSet, MappingProvider.mapRsClass(type))
    constructor(resultSet: ResultSet, type: Class<T>) : this(resultSet, MappingProvider.mapRsClass(type.kotlin))

    /**
     * The no-relation stream adds one element per row; the other two strategies fill the
     * collection themselves.
     */
    private fun addToCollection(collection: MutableCollection<Any>) {
        when (mapping.relation) {
            RsTotalClassMapping.Relation.NoRelation ->
                ParseRsForNoRelation.createRsStreamNoRelation(resultSet, mapping).forEach { row -> collection.add(row) }
            RsTotalClassMapping.Relation.RecursiveRelation ->
                ParseRsForRecursiveRelation.parseRsRecursiveRelation(resultSet, mapping, collection)
            RsTotalClassMapping.Relation.ToManyRelation ->
                ParseRsForToManyRelation.parseRsToManyRelation(resultSet, mapping, collection)
        }
    }

    @Throws(SQLException::class)
    override fun toList(): List<T> {
        val out = mutableListOf<T>()
        // use closes the result set after parsing, even if parsing throws.
        resultSet.use { addToCollection(out as MutableCollection<Any>) }
        return out
    }

    @Throws(SQLException::class)
    override fun toSet(): Set<T> {
        // Elements that are equal collapse into one, so the set can be smaller than the list.
        return toList().toSet()
    }

    override fun toStream(): Stream<T> {
        if (mapping.relation != RsTotalClassMapping.Relation.NoRelation) {
            throw SqlObjectMapperException("Stream for DTO Class with to-many or recursive relation is not supported")
        }
        // Not wrapped in use, so this method leaves the result set open for the returned stream to
        // read.
        return ParseRsForNoRelation.createRsStreamNoRelation(resultSet, mapping) as Stream<T>
    }

    @Throws(SQLException::class)
    override fun firstOnly(): T? {
        if (mapping.relation != RsTotalClassMapping.Relation.NoRelation) {
            throw SqlObjectMapperException("Fetching first row for DTO Class with to-many or recursive relation is not supported")
        }
        // Only the first row is read and the result set is closed afterwards; an empty result
        // gives null.
        val out = resultSet.use { if (resultSet.next()) ParseRsForNoRelation.parseRowNoRelation(resultSet, mapping) else null }
        return out as T?
    }

    @Throws(SQLException::class)
    override fun close() = resultSet.close()
}
