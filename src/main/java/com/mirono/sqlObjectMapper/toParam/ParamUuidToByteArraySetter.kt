/*
 * Binds a UUID property as a 16-byte array through setBytes. Construction rejects any property
 * whose declared class is not UUID.
 */
package com.mirono.sqlObjectMapper.toParam

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import java.nio.ByteBuffer
import java.sql.PreparedStatement
import java.util.UUID
import kotlin.reflect.KType

class ParamUuidToByteArraySetter(
    propertyType: KType,
    annotations: Array<Annotation>,
): ParamValueSetter(propertyType, annotations) {
    init {
        if (propertyClass != UUID::class) {
            throw SqlObjectMapperException(
                "Expected property type of ${UUID::class.qualifiedName}) but found ${propertyClass.qualifiedName} instead."
            )
        }
    }

    override fun convertValue(value: Any?): ByteArray? {
        // Null passes through as null. Any other non-UUID value fails the cast.
        value as UUID? ?: return null
        // ByteBuffer writes big-endian by default, so the most significant half fills bytes 0–7
        // and the least significant half fills bytes 8–15.
        val buffer = ByteBuffer.wrap(ByteArray(16))
        buffer.putLong(value.mostSignificantBits)
        buffer.putLong(value.leastSignificantBits)
        return buffer.array()
    }

    /**
     * Expects the output of convertValue. A null array goes to setBytes unchanged.
     */
    override fun setIntoStmt(stmt: PreparedStatement, paramPosition: Int, convertedValue: Any?) {
        convertedValue as ByteArray?
        stmt.setBytes(paramPosition, convertedValue)
    }
}
