/*
 * Builds a tree of objects from a result set in which each row is one object that may name a
 * parent row by its id columns. parseRow turns each row into a RowData holding the object's id,
 * the built object, the collection the object exposes for its children, and the parent id. Rows
 * whose parent id is null go straight into the caller's collection. After every row is read and
 * the result set is closed, a second pass appends each child to its parent's collection. A mapped
 * column that is absent from the result set aborts the run with MissingColumnException.
 */
package com.mirono.sqlObjectMapper.fromRs.strategies

import com.mirono.sqlObjectMapper.MissingColumnException
import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.mapping.AddressDictionary
import com.mirono.sqlObjectMapper.fromRs.mapping.RsLocalClassMapping
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping

import java.sql.ResultSet
import java.sql.ResultSetMetaData
import java.util.concurrent.atomic.AtomicReference

object ParseRsForRecursiveRelation {

    fun parseRsRecursiveRelation(
        resultSet: ResultSet,
        totalClassMapping: RsTotalClassMapping,
        resultCollection: MutableCollection<Any>) {

        // use closes the result set even when parsing throws. The LinkedHashMap keeps read order,
        // so children land in each parent's collection in result-set order.
        val objectDict = resultSet.use {
            val dict = LinkedHashMap<IdValue, RowData>()
            while (resultSet.next()) {
                val rowData = parseRow(resultSet, totalClassMapping)
                if (rowData.objectId == IdValue.NullIdValue)
                    throw SqlObjectMapperException("ID column(s) is null, which shouldn't be the case")
                // A repeated id replaces the earlier map entry, so its later children attach to
                // the last row with that id. An earlier root object already added to
                // resultCollection stays there.
                dict[rowData.objectId] = rowData
                if (rowData.parentId == IdValue.NullIdValue)
                    resultCollection.add(rowData.objectValue)
            }
            dict
        }

        // Linking waits until all rows are read, so a child may come before its parent in the
        // result set.
        objectDict.forEach { (_, rowData) ->
            if (rowData.parentId != IdValue.NullIdValue) {
                val parent = objectDict[rowData.parentId]
                    ?: throw SqlObjectMapperException("Can't find parent object with the id value of ${rowData.parentId}")
                parent.recursiveCollection += rowData.objectValue
            }
        }
    }

    private fun parseRow(
        resultSet: ResultSet,
        totalClassMapping: RsTotalClassMapping): RowData {
        val rsMetaData = resultSet.metaData
        // Each array slot matches a constructor parameter index of the root class. Nested objects
        // get their own arrays, stored in their parent's slot.
        val paramValues = arrayOfNulls<Any?>(totalClassMapping.root.propertiesCount)
        val objectIdValues = arrayOfNulls<Any?>(totalClassMapping.idProperties.size)

        // This is sized like objectIdValues, so the parent key and the object key are built from
        // the same number of parts.
        val parentIdValues = arrayOfNulls<Any?>(totalClassMapping.idProperties.size)
        // This acts as an out parameter that createObject fills at whichever nesting level holds
        // the recursive property.
        val recursiveCollection = AtomicReference<MutableCollection<Any>>()
        var matchedColumnsCount = 0

        for (i in 1..rsMetaData.columnCount) {
            val columnLabel = rsMetaData.getColumnLabel(i)
            val instructions = totalClassMapping.addressDict[columnLabel] ?: continue
            matchedColumnsCount++

            var curParamArray = paramValues
            // A nested instruction moves curParamArray into that property's array, creating it on
            // first use. Any instruction after it in the list then works inside the nested array.
            for (instruction in instructions) {
                when (instruction) {
                    is AddressDictionary.SimplePropertyInstruction -> {
                        val value = instruction.property.extractor.extractValueByIndex(resultSet, i)
                        curParamArray[instruction.property.propertyInfo.index] = value
                        if (instruction.property.isId) {
                            // Id parts are stored by idIndex, whatever nesting level the id
                            // property sits at.
                            objectIdValues[instruction.property.idIndex] = value
                        }
                    }
                    is AddressDictionary.NestedPropertyInstruction -> {
                        var nestedParamArray = curParamArray[instruction.property.propertyInfo.index] as Array<Any?>?
                        if (nestedParamArray == null) {
                            nestedParamArray = arrayOfNulls<Any?>(instruction.property.localClassMapping.propertiesCount)
                            curParamArray[instruction.property.propertyInfo.index] = nestedParamArray
                        }
                        curParamArray = nestedParamArray
                    }
                    is AddressDictionary.RecursivePropertyInstruction -> {
                        // The parent column is read with the extractor of the matching id
                        // property, so both keys are converted the same way.
                        parentIdValues[instruction.parentIdIndex] = totalClassMapping.idProperties[instruction.parentIdIndex]
                            .extractor.extractValueByIndex(resultSet, i)
                    }
                }
            }
        }

        // findMissingColumnAndRow always throws, so execution continues only when the counts
        // agree.
        if (matchedColumnsCount != totalClassMapping.addressDict.size) {
            findMissingColumnAndRow(rsMetaData, totalClassMapping)
        }
        val objectId = IdValue.fromValues(*objectIdValues)
        // With nullIfAllIsNull false, isNull starts and stays false, so the root is never null and
        // the !! holds.
        val objectValue = createObject(paramValues, totalClassMapping.root, false, recursiveCollection)!!
        val collection = recursiveCollection.get()
            ?: throw SqlObjectMapperException("Internal Error: Recursive collection not found in ${totalClassMapping.root.baseClassInfo.kClass}")

        return RowData(
            objectId = objectId,
            objectValue = objectValue,
            recursiveCollection = collection,
            parentId = IdValue.fromValues(*parentIdValues),
        )
    }

    /**
     * Builds the object bottom-up. Each nested raw array is replaced in place by its built object
     * before objectSupplier receives the array.
     */
    private fun createObject(
        rawParamValues: Array<Any?>,
        curLocal: RsLocalClassMapping,
        nullIfAllIsNull: Boolean,
        recursiveCollection: AtomicReference<MutableCollection<Any>>): Any? {

        // isNull becomes true only when every simple value and every nested result is null. For
        // example, a nested class with two null simple properties and no nested ones yields null.
        var isNull = nullIfAllIsNull
        if(isNull) {
            curLocal.simpleProperties.forEach { simpleProperty ->
                val value = rawParamValues[simpleProperty.propertyInfo.index]
                isNull = isNull && value == null
            }
        }

        // Only the first recursive property gets a fresh collection. It is both passed to the
        // constructor and published for linking children.
        if(curLocal.recursiveProperties.isNotEmpty()) {
            val property = curLocal.recursiveProperties.first()
            val collection = property.collectionSupplier.invoke() as MutableCollection<Any>
            rawParamValues[property.propertyInfo.index] = collection
            recursiveCollection.set(collection)
        }

        curLocal.nestedProperties.forEach { property ->
            @Suppress("UNCHECKED_CAST")
            val rawParamValuesNested = rawParamValues[property.propertyInfo.index] as Array<Any?>

            val nestedObjectValue =
                createObject(rawParamValuesNested, property.localClassMapping, property.nullIfAllIsNull, recursiveCollection)

            if(nullIfAllIsNull) {
                isNull = isNull && nestedObjectValue == null
            }
            rawParamValues[property.propertyInfo.index] = nestedObjectValue
        }

        // A class holding a recursive property is always built, even when all its values are null.
        if(isNull && curLocal.recursiveProperties.isEmpty()) {
            return null
        }

        return curLocal.baseClassInfo.objectSupplier(rawParamValues)
    }

    private fun findMissingColumnAndRow(
        rsMetaData: ResultSetMetaData,
        totalMapping: RsTotalClassMapping) {

        val missingColumnList = mutableListOf<String>()
        // Compares each required label with every result column label, collecting those with no
        // exact match.
        for( requiredColumnLabel in totalMapping.addressDict.keys) {
            var found = false
            for(i in 1..rsMetaData.columnCount) {
                if(requiredColumnLabel == rsMetaData.getColumnLabel(i)) {
                    found = true
                    break
                }
            }
            if(!found) missingColumnList.add(requiredColumnLabel)
        }
        throw MissingColumnException(totalMapping.root.baseClassInfo.kClass, missingColumnList)
    }

    private data class RowData(
        val objectId: IdValue,
        val objectValue: Any,
        val recursiveCollection: MutableCollection<Any>,
        val parentId: IdValue)
}
