/*
 * Reports a value that cannot be cast to a required Kotlin class; a null value appears as "null"
 * in the message.
 */
package com.mirono.sqlObjectMapper

import kotlin.reflect.KClass

internal class InvalidParameterType(actualValue: Any?, requiredType: KClass<*>):
    SqlObjectMapperException("Value of type ${actualValue?.let { it::class.qualifiedName } ?: "null"} is not castable to ${requiredType.qualifiedName}")
