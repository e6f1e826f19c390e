package com.mirono.sqlObjectMapper.fromRs.mapping

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

/** Class to be mapped: its primary constructor's parameters and a supplier calling that constructor */
class BaseClassInfo private constructor(
    val kClass: KClass<*>,
    val propertyInfoList: List<PropertyInfo>,
    /** Creates an object from the values of its properties in index order */
    val objectSupplier: (Array<Any?>) -> Any,
) {
    companion object {
        fun fromKClass(kClass: KClass<*>): BaseClassInfo {
            val constructor = kClass.primaryConstructor
                ?: throw SqlObjectMapperException("$kClass doesn't have a primary constructor")
            val propertyInfoList = constructor.parameters.map {
                PropertyInfo(it.index, it.name!!, it.type, it.annotations.toTypedArray())
            }
            return BaseClassInfo(kClass, propertyInfoList) { values -> constructor.call(*values)!! }
        }
    }
}
