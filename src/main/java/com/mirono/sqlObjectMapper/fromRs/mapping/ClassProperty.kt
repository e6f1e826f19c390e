package com.mirono.sqlObjectMapper.fromRs.mapping

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.RsElementConverter
import com.mirono.sqlObjectMapper.fromRs.RsValueExtractor
import kotlin.properties.Delegates
import kotlin.reflect.KClass
import kotlin.reflect.full.isSuperclassOf

/**
 * Mapping of a property of a base class.
 * If this property represent a column in a result set, then instance of [SimpleProperty] is created.
 * If this property contains a complex object, then instance of [NestedProperty] is used.
 * Result set can have many rows corresponding to an object of base class, so properties which represent mapping
 * to objects with one-to-many relation are represented by instances of subtypes of [CollectionProperty]
 */
sealed class ClassProperty(
    /** Property info of a mapped property */
    val propertyInfo: PropertyInfo
) {

    /** Mapping to a simple property which is represented in result set as a single column */
    class SimpleProperty(
        propertyInfo: PropertyInfo,
        /** Column name, which represents value of ths property */
        val columnName: String,
        /** True if this column value is id of a base class */
        val isId: Boolean,
        /** Extractor to which value from RS should be passed to retract its vale to java object */
        val extractor: RsValueExtractor
    ) : ClassProperty(propertyInfo) {

        /** Index of id column. Set later */
        var idIndex by Delegates.notNull<Int>()
    }

    /** Mapping to a nested complex object. It can have its own complex properties */
    class NestedProperty(
        propertyInfo: PropertyInfo,
        /** Local class mapping of nested object */
        val localClassMapping: RsLocalClassMapping,
        /** Indicates if nested object should be null if all its properties are null */
        val nullIfAllIsNull: Boolean
    ) : ClassProperty(propertyInfo)

    /** Mapping to a property representing collection of objects */
    sealed class CollectionProperty(propertyInfo: PropertyInfo) : ClassProperty(propertyInfo) {

        /** Supplier of collection. Only list and set or their super classes are supported */
        val collectionSupplier: () -> MutableCollection<Any?> =
            (propertyInfo.type.classifier as KClass<*>).let { rawType -> when {
                // Order matters: Collection, Iterable and Any are supertypes of both List and Set,
                // so checking List first gives them an ArrayList. List and MutableList share one
                // KClass, so both match here.
                rawType.isSuperclassOf(List::class) -> { -> ArrayList() }
                // Only Set and MutableSet reach this branch. HashSet keeps no element order and
                // collapses equal elements. A concrete declared type such as ArrayList or HashSet
                // is not a supertype of List or Set, so it throws here, when the mapping is built
                // rather than when rows are read.
                rawType.isSuperclassOf(Set::class) -> { -> HashSet() }
                else -> throw SqlObjectMapperException("$rawType is not the supported collection type (only ${List::class} or ${Set::class} or their super classes is supported)")
            } }
    }

    /** Mapping to a property representing one-to-many relation between base class and type of this property */
    class ToManyProperty(
        propertyInfo: PropertyInfo,
        /** Total class mapping of involved object */
        val elementTotalMapping: RsTotalClassMapping,
        /** Converter of element of collection */
        val elementConverter: RsElementConverter,
    ) : CollectionProperty(propertyInfo)

    /** Mapping to a property representing recursive one-to-many relation on base class */
    class RecursiveProperty(
        propertyInfo: PropertyInfo,
        /** Columns which are used to create a tree of object */
        val parentIdColumns: List<String>
    ) : CollectionProperty(propertyInfo)
}
