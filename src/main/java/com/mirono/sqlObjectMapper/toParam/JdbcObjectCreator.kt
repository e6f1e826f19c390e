/*
 * Exposes only the JDBC Connection's factory methods for arrays, LOBs, SQLXML and structs, each
 * forwarding straight to the wrapped connection. Being an inline value class, it usually adds no
 * wrapper object at runtime.
 */
package com.mirono.sqlObjectMapper.toParam

import java.sql.Blob
import java.sql.Connection
import java.sql.NClob
import java.sql.SQLXML
import java.sql.Struct

@JvmInline
value class JdbcObjectCreator(private val conn: Connection) {
    fun createArrayOf(typeName: String?, elements: Array<Any?>?): java.sql.Array? = conn.createArrayOf(typeName, elements)
    fun createBlob(): Blob? = conn.createBlob()
    fun createNClob(): NClob? = conn.createNClob()
    fun createSQLXML(): SQLXML? = conn.createSQLXML()
    fun createStruct(typeName: String?, attributes: Array<Any?>?): Struct? = conn.createStruct(typeName, attributes)
}
