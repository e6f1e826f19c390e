/*
 * Wraps a JDBC PreparedStatement so SQL can use named parameters, and delegates every other
 * PreparedStatement call to the wrapped statement. The SQL is parsed once into a translated query
 * and a map from names to positions. Values are bound by name or from a DTO's mapped properties,
 * each through a converter and setter pair. Keys declared at prepare time are requested from the
 * driver and read back after execution.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.CompositeAutoGenKey
import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.DeclaredGeneratedKeys
import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.SingleAutoGenKey
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.MResultSet
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.ResultSetProcessor
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.ScalarResultSet
import com.mirono.sqlObjectMapper.queryParsing.NpParameter
import com.mirono.sqlObjectMapper.queryParsing.NpQuery
import com.mirono.sqlObjectMapper.toParam.ParamValueSetter
import java.sql.Connection
import java.sql.PreparedStatement

/** Prepared statement with named parameters (`:name`, expanded `:name[length]`) */
class NpStatement<T> private constructor(
    private val stmt: PreparedStatement,
    private val npQuery: NpQuery,
    private val generatedKeys: DeclaredGeneratedKeys<T>?,
) : PreparedStatement by stmt {
    companion object {
        @JvmStatic
        fun prepareStmt(connection: Connection, npSql: String): NpStatement<Unit> {
            val npQuery = NpQuery.parseNpSql(npSql)
            // Without declared keys the type argument is Unit, and getDeclaredGeneratedKeys
            // throws.
            return NpStatement(connection.prepareStatement(npQuery.translatedQuery), npQuery, null)
        }

        @JvmStatic
        fun <T> prepareStmt(connection: Connection, npSql: String, generatedKeys: DeclaredGeneratedKeys<T>): NpStatement<T> {
            val npQuery = NpQuery.parseNpSql(npSql)
            // Passing the column names asks the driver to make those generated columns available.
            val stmt = connection.prepareStatement(npQuery.translatedQuery, generatedKeys.columnNames)
            return NpStatement(stmt, npQuery, generatedKeys)
        }
    }

    fun setParameter(name: String, value: Any?): NpStatement<T> {
        setParameter(name, value, SetParameterConverter(ParamValueSetter), SetParameterStatementSetter(ParamValueSetter))
        return this
    }

    fun setParametersByDto(dto: Any): NpStatement<T> {
        // A property is set only when parametersMap contains its name as given; other properties
        // are skipped instead of raising ParameterNotFoundException.
        MappingProvider.mapParamClass(dto::class).parametersNameMap.forEach { (name, parameter) ->
            if (npQuery.parametersMap.containsKey(name)) {
                val setter = parameter.extractor
                setParameter(name, parameter.getter(dto), DtoParamConverter(setter), DtoStatementSetter(setter))
            }
        }
        return this
    }

    private fun setParameter(
        name: String,
        value: Any?,
        converter: (Any?) -> Any?,
        statementSetter: (PreparedStatement, Int, Any?) -> Unit,
    ) {
        // The map is queried with the upper-cased name, and a name absent from the query throws.
        when (val parameter = npQuery.parametersMap[name.uppercase()] ?: throw ParameterNotFoundException(name)) {
            is NpParameter.SimpleParameter -> {
                val convertedValue = converter(value)
                // A name used several times in the SQL has several positions, and all of them get
                // the same converted value.
                parameter.positionList.forEach { statementSetter(stmt, it, convertedValue) }
            }
            is NpParameter.ExpandedParameter -> {
                if (value !is Collection<*>) throw InvalidParameterType(value, Collection::class)
                // A collection longer than the declared length is rejected before anything is
                // bound.
                if (value.size > parameter.length) {
                    throw CollectionTooLargeForExpandedParameterException(name, parameter.length, value.size)
                }
                // Positions past the end of the collection are set to NULL
                val convertedValues = value.map(converter)
                parameter.positionRangeList.forEach { (start, end) ->
                    for (position in start..end) {
                        // For :ids[3] on positions 4..6 with listOf(7, 9), positions 4 and 5 get 7
                        // and 9, and position 6 gets null.
                        statementSetter(stmt, position, convertedValues.getOrNull(position - start))
                    }
                }
            }
        }
    }

    /** Generated keys of the executed statement, as declared when it was prepared */
    @Suppress("UNCHECKED_CAST")
    fun getDeclaredGeneratedKeys(): ResultSetProcessor<T> {
        // Keys can be read only from statements prepared with the generatedKeys overload.
        val keys = generatedKeys ?: throw SqlObjectMapperException("The statement was prepared without declared generated keys")
        return when (keys) {
            is SingleAutoGenKey<*> -> ScalarResultSet(stmt.generatedKeys, keys.keyType)
            is CompositeAutoGenKey<*> -> MResultSet<Any>(stmt.generatedKeys, keys.totalClassMapping)
        } as ResultSetProcessor<T>
    }
}
