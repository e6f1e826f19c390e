/*
 * Base unchecked exception of the library, carrying only a message.
 */
package com.mirono.sqlObjectMapper

open class SqlObjectMapperException(message: String) : RuntimeException(message)
