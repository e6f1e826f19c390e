/*
 * Builds the result-set mapping of one class by sorting each property of a BaseClassInfo into one
 * of four lists: simple columns, nested objects, one-to-many collections and recursive
 * collections. The kind is chosen from the property's annotations, and a property with none of
 * them becomes a simple column. Nested and one-to-many properties call fromBaseClassInfo again on
 * their own class, so the result is a tree of mappings. The constructor is private, so the
 * companion factory is the only way to create an instance.
 */
package com.mirono.sqlObjectMapper.fromRs.mapping

import com.mirono.sqlObjectMapper.fromRs.DefaultRsValueExtractor
import com.mirono.sqlObjectMapper.fromRs.RsColumn
import com.mirono.sqlObjectMapper.fromRs.RsElementConverter
import com.mirono.sqlObjectMapper.fromRs.RsNested
import com.mirono.sqlObjectMapper.fromRs.RsRecursive
import com.mirono.sqlObjectMapper.fromRs.RsToMany
import com.mirono.sqlObjectMapper.fromRs.RsValueExtractor
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/** Class which contains information to map result set of a single class */
class RsLocalClassMapping
/**
 * Each list keeps the order of baseClassInfo.propertyInfoList, because the factory appends
 * properties in that order.
 */
private constructor(
    /** Base class info which contains information about the class to be mapped and its properties */
    val baseClassInfo: BaseClassInfo,
    /** List of class properties which represent a single value of a base class property */
    val simpleProperties: List<ClassProperty.SimpleProperty>,
    /** List of class properties which represent a nested objects */
    val nestedProperties: List<ClassProperty.NestedProperty>,
    /** List of class properties which represent simple one-to-many relation */
    val toManyProperties: List<ClassProperty.ToManyProperty>,
    /** List of class properties which represent recursive one-to-many relation */
    val recursiveProperties: List<ClassProperty.RecursiveProperty>
) {
    /** Count of properties in this local mapping */
    val propertiesCount: Int
        get() = baseClassInfo.propertyInfoList.size

    companion object {

        fun fromBaseClassInfo(baseClassInfo: BaseClassInfo): RsLocalClassMapping {
            val simpleProperties = mutableListOf<ClassProperty.SimpleProperty>()
            val nestedProperties = mutableListOf<ClassProperty.NestedProperty>()
            val toManyProperties = mutableListOf<ClassProperty.ToManyProperty>()
            val recursiveProperties = mutableListOf<ClassProperty.RecursiveProperty>()

            // All four annotations are looked up for every property, but only the first match in
            // the when below is used.
            for (propertyInfo in baseClassInfo.propertyInfoList) {
                val rsColumn = propertyInfo.annotations.findAnnotation<RsColumn>()
                val rsNested = propertyInfo.annotations.findAnnotation<RsNested>()
                val rsToMany = propertyInfo.annotations.findAnnotation<RsToMany>()
                val rsRecursive = propertyInfo.annotations.findAnnotation<RsRecursive>()
                // Checks run in a fixed order: column, nested, to-many, then recursive. A property
                // with both RsColumn and RsToMany therefore becomes a simple property.
                when {
                    rsColumn != null -> {
                        // An explicit name is uppercased, so "user_id" gives "USER_ID". An empty
                        // name falls back to the converted property name.
                        val columnName = rsColumn.name.uppercase()
                            .ifEmpty { CamelCaseToUpperSnakeCaseConverter.convert(propertyInfo.name) }
                        val extractor =
                            RsValueExtractor.createInstance(
                                rsColumn.extractor,
                                propertyInfo.type,
                                propertyInfo.annotations
                            )
                        // The isId flag comes from the annotation. idIndex is not set here and
                        // throws if it is read before something assigns it.
                        simpleProperties += ClassProperty.SimpleProperty(
                            propertyInfo,
                            columnName,
                            rsColumn.isId,
                            extractor
                        )
                    }
                    // The nested class is the classifier of the property type. Its whole local
                    // mapping, including its own nested and to-many properties, is built
                    // recursively.
                    rsNested != null -> nestedProperties += ClassProperty.NestedProperty(
                        propertyInfo,
                        BaseClassInfo.fromKClass(propertyInfo.type.classifier as KClass<*>).let {
                            fromBaseClassInfo(it)
                        },
                        rsNested.nullIfAllIsNull
                    )
                    rsToMany != null -> {
                        // Any::class is treated as "not given". In that case the element class is
                        // the first type argument, so List<Order> maps Order.
                        val classToMap = if (rsToMany.classToMap == Any::class)
                            propertyInfo.type.arguments[0].type?.classifier as KClass<*>
                        else
                            rsToMany.classToMap
                        // Building a CollectionProperty evaluates collectionSupplier at once, so a
                        // property type that is not a supertype of List or Set throws
                        // SqlObjectMapperException here.
                        toManyProperties += ClassProperty.ToManyProperty(
                            propertyInfo,
                            RsTotalClassMapping.fromLocalMapping(
                                fromBaseClassInfo(BaseClassInfo.fromKClass(classToMap))
                            ),
                            rsToMany.elementConverter.createInstance()
                        )
                    }
                    rsRecursive != null -> {
                        // Parent id column names are uppercased to match the uppercased names used
                        // for simple columns.
                        recursiveProperties += ClassProperty.RecursiveProperty(
                            propertyInfo,
                            rsRecursive.parentIdColumns.map { it.uppercase() }
                        )
                    }
                    else -> {
                        // An unannotated property is never an id and always uses
                        // DefaultRsValueExtractor.
                        val columnName = CamelCaseToUpperSnakeCaseConverter.convert(propertyInfo.name)
                        simpleProperties += ClassProperty.SimpleProperty(
                            propertyInfo,
                            columnName,
                            false,
                            DefaultRsValueExtractor(propertyInfo.type, propertyInfo.annotations)
                        )
                    }
                }
            }

            return RsLocalClassMapping(
                baseClassInfo,
                simpleProperties,
                nestedProperties,
                toManyProperties,
                recursiveProperties
            )
        }
    }
}
