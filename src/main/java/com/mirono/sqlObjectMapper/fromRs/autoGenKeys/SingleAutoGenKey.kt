package com.mirono.sqlObjectMapper.fromRs.autoGenKeys

import kotlin.reflect.KClass

/**
 * Generated key is a single DB column.
 * @property columnName name of DB column to pull a generated ID from
 */
class SingleAutoGenKey<KeyType: Any> (
    val columnName: String,
    val keyType: KClass<KeyType>
) : DeclaredGeneratedKeys<KeyType> {
    /**
     * Overload for Java callers; it converts the Class to a KClass.
     */
    constructor(columnName: String, keyType: Class<KeyType>) : this(columnName, keyType.kotlin)

    /**
     * Exactly one column, columnName, is requested.
     */
    override val columnNames: Array<String> = arrayOf(columnName)
}
