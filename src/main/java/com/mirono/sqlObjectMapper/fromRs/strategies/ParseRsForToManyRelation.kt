/*
 * Builds object graphs from a flat JDBC result set in which each row joins a parent with its
 * to-many children, creating each object only once per id and filling its child collections as
 * rows arrive. parseRsToManyRelation reads every row and, for each one, descends the mapping tree
 * through iterateThroughRelations. That method reads the id columns, reuses or builds the object
 * via parseRow and createObject, and links it to its parent. All calls share objectDict, a
 * per-mapping table from id to ObjectInfo, so later rows find the objects made by earlier ones.
 * Only root-mapping objects go into the result collection, in order of first appearance.
 */
package com.mirono.sqlObjectMapper.fromRs.strategies

import com.mirono.sqlObjectMapper.fromRs.mapping.ClassProperty
import com.mirono.sqlObjectMapper.fromRs.mapping.RsLocalClassMapping
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping
import java.sql.ResultSet

internal object ParseRsForToManyRelation {
    fun parseRsToManyRelation(
            resultSet: ResultSet, totalClassMapping: RsTotalClassMapping,
            resultCollection: MutableCollection<Any>
    ) {
        // One inner table per mapping in the tree, created up front by initializeObjectDict so the
        // later !! lookups always find it; matching of ids rests on IdValue's equals and hashCode.
        val objectDict = HashMap<RsTotalClassMapping, HashMap<IdValue, ObjectInfo>>()
        initializeObjectDict(totalClassMapping, objectDict)

        // use closes the result set after the last row, and also when mapping throws.
        resultSet.use {
            while (resultSet.next()) {
                iterateThroughRelations(
                        resultSet, resultCollection, objectDict,
                        totalClassMapping, null
                )
            }
        }
    }
    private fun initializeObjectDict(
            totalClassMapping: RsTotalClassMapping,
            objectDict: HashMap<RsTotalClassMapping, HashMap<IdValue, ObjectInfo>>
    ) {
        objectDict[totalClassMapping] = HashMap()
        for (toManyProperty in totalClassMapping.totalToManyProperties) {
            initializeObjectDict(toManyProperty.elementTotalMapping, objectDict)
        }
    }

    /**
     * value is the built object, childrenCollections holds the collections created inside it keyed
     * by child mapping, and parents records the parent ids it has already been added under;
     * idValue is set right after creation.
     */
    private class ObjectInfo(
            val value: Any,
            val childrenCollections: Map<RsTotalClassMapping, RelationalCollection>,
            val parents: MutableMap<IdValue, ObjectInfo> = HashMap()
    ) {
        lateinit var idValue: IdValue
    }
    private class RelationalCollection(
            val property: ClassProperty.ToManyProperty,
            val collection: MutableCollection<Any>
    ) {
        fun addToCollection(value: Any?) {
            collection.add(property.elementConverter.convert(value))
        }
    }
    private fun iterateThroughRelations(
            resultSet: ResultSet, resultCollection: MutableCollection<Any>,
            objectDict: HashMap<RsTotalClassMapping, HashMap<IdValue, ObjectInfo>>,
            curTotal: RsTotalClassMapping, parent: ObjectInfo?
    ) {
        val curId = getIdValues(resultSet, curTotal)
        // Nothing is built or linked for this mapping or any mapping below it in this row, since
        // the recursion further down is skipped too.
        if (curId == IdValue.NullIdValue) {
            return
        }

        // An object seen on an earlier row is reused, so its columns are read only from the first
        // row carrying its id.
        val curObject = objectDict[curTotal]!![curId]
                ?: run {
                    val curRowData = parseRow(resultSet, curTotal)
                    objectDict[curTotal]!![curId] = curRowData
                    curRowData.idValue = curId

                    if (parent == null) {
                        resultCollection.add(curRowData.value)
                    }
                    curRowData
                }

        // A child is added once per distinct parent: rows (author 1, book A), (author 1, book B),
        // (author 1, book A) add A and B to author 1 once each, and a second author sharing book A
        // gets the same A instance.
        if (parent != null && !curObject.parents.containsKey(parent.idValue)) {
            curObject.parents[parent.idValue] = parent
            parent.childrenCollections[curTotal]!!
                    .addToCollection(curObject.value)
        }

        for (toManyProperty in curTotal.totalToManyProperties) {
            iterateThroughRelations(
                    resultSet, resultCollection, objectDict,
                    toManyProperty.elementTotalMapping, curObject
            )
        }
    }

    private fun getIdValues(resultSet: ResultSet, curTotal: RsTotalClassMapping): IdValue {
         return if (curTotal.idProperties.size == 1) {
             val idProperty = curTotal.idProperties[0]
             val idValue = idProperty.extractor.extractValueByName(resultSet,
                     idProperty.columnName)
             IdValue.fromValues(idValue)
        } else {
            val idValues = arrayOfNulls<Any?>(curTotal.idProperties.size)
            for ((i, id) in curTotal.idProperties.withIndex()) {
                idValues[i] = id.extractor.extractValueByName(resultSet, id.columnName)
            }
            IdValue.fromValues(*idValues)
        }
    }

    private fun parseRow(
            resultSet: ResultSet,
            totalClassMapping: RsTotalClassMapping
    ): ObjectInfo {
        val relationalCollections = HashMap<RsTotalClassMapping, RelationalCollection>(
                totalClassMapping.totalToManyProperties.size
        )
        // false means the root object is never null, which the !! below depends on.
        val rowObject = createObject(
                resultSet, totalClassMapping.root,
                relationalCollections, false
        )
        return ObjectInfo(rowObject!!, relationalCollections)
    }

    private fun createObject(
            resultSet: ResultSet, curLocal: RsLocalClassMapping,
            collections: MutableMap<RsTotalClassMapping, RelationalCollection>,
            nullIfAllIsNull: Boolean
    ): Any? {
        val paramValues = arrayOfNulls<Any?>(curLocal.propertiesCount)
        // An object can come out null only if its mapping allows it and it has no to-many
        // properties; then every simple and nested value must be null, e.g. two null columns give
        // null, one non-null column builds it.
        var isNull = nullIfAllIsNull && curLocal.toManyProperties.isEmpty()

        for (simpleProperty in curLocal.simpleProperties) {
            val value = simpleProperty.extractor.extractValueByName(resultSet,
                    simpleProperty.columnName)
            paramValues[simpleProperty.propertyInfo.index] = value
            isNull = isNull && value == null
        }
        // Every new collection goes into the shared map, so collections inside nested objects are
        // reachable from the top ObjectInfo by their element mapping.
        for (toManyProperty in curLocal.toManyProperties) {
            val collection = toManyProperty.collectionSupplier() as MutableCollection<Any>
            paramValues[toManyProperty.propertyInfo.index] = collection
            collections[toManyProperty.elementTotalMapping] =
                    RelationalCollection(toManyProperty, collection)
        }
        for (nestedProperty in curLocal.nestedProperties) {
            val value = createObject(
                    resultSet, nestedProperty.localClassMapping, collections,
                    nestedProperty.nullIfAllIsNull
            )
            paramValues[nestedProperty.propertyInfo.index] = value
            isNull = isNull && value == null
        }
        return if (isNull) null else {
            // Constructor arguments are placed by propertyInfo.index in an array sized
            // propertiesCount.
            curLocal.baseClassInfo.objectSupplier(paramValues)
        }
    }
}
