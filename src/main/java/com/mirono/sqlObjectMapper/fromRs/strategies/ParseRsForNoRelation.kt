/*
 * Turns each row of a ResultSet into one object, with no relation handling.
 * createRsStreamNoRelation wraps the result set in a stream whose per-row mapping is
 * parseRowNoRelation and which closes the result set when the stream is closed. parseRowNoRelation
 * routes every column whose label appears in addressDict into a tree of nested parameter arrays,
 * then verifies that all mapped labels were present. createObject then replaces the nested arrays
 * with built objects, bottom-up, and the root's objectSupplier receives the finished argument
 * array.
 */
package com.mirono.sqlObjectMapper.fromRs.strategies

import com.mirono.sqlObjectMapper.MissingColumnException
import com.mirono.sqlObjectMapper.fromRs.mapping.ClassProperty
import com.mirono.sqlObjectMapper.fromRs.mapping.RsLocalClassMapping
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.RsSpliterator

import java.sql.ResultSet
import java.sql.ResultSetMetaData
import java.util.stream.Stream
import java.util.stream.StreamSupport

internal object ParseRsForNoRelation {
    fun createRsStreamNoRelation(resultSet: ResultSet, totalMapping: RsTotalClassMapping): Stream<Any> {
        val rsToData: (ResultSet) -> Any = { rs ->
            parseRowNoRelation(rs, totalMapping)
        }
        // Passing false makes the stream sequential, and the result set is closed only through
        // onClose, so callers must close the stream.
        return StreamSupport.stream(
            RsSpliterator(resultSet, rsToData),
            false
        ).onClose { resultSet.close() }
    }

    fun parseRowNoRelation(resultSet: ResultSet, totalMapping: RsTotalClassMapping): Any {
        val rsMetaData = resultSet.metaData
        val paramValues = arrayOfNulls<Any?>(size = totalMapping.root.propertiesCount)
        var matchedColumnCount = 0

        for (i in 1..rsMetaData.columnCount) {
            val columnLabel = rsMetaData.getColumnLabel(i)

            // Columns whose labels are not in addressDict are ignored. In an instruction list,
            // NestedProperty steps descend one level and SimpleProperty steps store this column's
            // value at the current level.
            val instructions = totalMapping.addressDict[columnLabel]
            if (instructions != null) {
                matchedColumnCount++

                // Walk down the nested parameter arrays, creating them on first use
                var curParamArray = paramValues
                for (instruction in instructions) {
                    val p = instruction.property
                    if (p is ClassProperty.SimpleProperty) {
                        curParamArray[p.propertyInfo.index] = p.extractor.extractValueByIndex(resultSet, i)
                    } else if (p is ClassProperty.NestedProperty) {
                        var newParamArray = curParamArray[p.propertyInfo.index] as Array<Any?>?
                        if (newParamArray == null) {
                            newParamArray = arrayOfNulls<Any?>(size = p.localClassMapping.propertiesCount)
                            curParamArray[p.propertyInfo.index] = newParamArray
                        }
                        curParamArray = newParamArray
                    } else {
                        throw RuntimeException("Unsupported property " + instruction::class)
                    }
                }
            }
        }

        // Comparing counts is a cheap check; only when the counts differ is the per-label search
        // run, and that search always throws.
        if (matchedColumnCount != totalMapping.addressDict.size) {
            findMissingColumnAndRow(rsMetaData, totalMapping)
        }
        // The root is built with nullIfAllIsNull set to false, so createObject does not take its
        // null-returning branch here.
        return createObject(rawParamValues = paramValues, curLocal = totalMapping.root, nullIfAllIsNull = false)!!
    }

    // Builds nested objects bottom-up; returns null when nullIfAllIsNull is set and every value is null
    private fun createObject(rawParamValues: Array<Any?>, curLocal: RsLocalClassMapping, nullIfAllIsNull: Boolean): Any? {
        // isNull starts true only when nulling is allowed. Any non-null simple value or non-null
        // nested object then clears it, so a mapping whose simple values and nested objects are
        // all null yields null.
        var isNull = nullIfAllIsNull
        if (isNull) {
            for (simpleProperty in curLocal.simpleProperties) {
                isNull = isNull && (rawParamValues[simpleProperty.propertyInfo.index] == null)
            }
        }

        // Children are built before the parent, and each nested array slot is overwritten with its
        // built object, so objectSupplier receives objects rather than arrays.
        for (nestedProperty in curLocal.nestedProperties) {
            val o = rawParamValues[nestedProperty.propertyInfo.index] as Array<Any?>
            val nestedValue = createObject(
                rawParamValues = o,
                curLocal = nestedProperty.localClassMapping,
                nullIfAllIsNull = nestedProperty.nullIfAllIsNull
            )
            if (nullIfAllIsNull) {
                isNull = isNull && (nestedValue == null)
            }
            rawParamValues[nestedProperty.propertyInfo.index] = nestedValue
        }

        if (isNull) {
            return null
        }

        return curLocal.baseClassInfo.objectSupplier(rawParamValues)
    }

    /**
     * Always throws, listing every addressDict label that no result set column carries.
     */
    private fun findMissingColumnAndRow(rsMetaData: ResultSetMetaData, totalMapping: RsTotalClassMapping) {
        val missingColumnList = mutableListOf<String>()

        for (requiredColumnLabel in totalMapping.addressDict.keys) {
            var found = false
            for (i in 1..rsMetaData.columnCount) {
                if (requiredColumnLabel == rsMetaData.getColumnLabel(i)) {
                    found = true
                    break
                }
            }
            if (!found) {
                missingColumnList += requiredColumnLabel
            }
        }
        throw MissingColumnException(
            classWithError = totalMapping.root.baseClassInfo.kClass,
            missingColumns = missingColumnList
        )
    }
}
