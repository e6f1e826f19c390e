package com.mirono.sqlObjectMapper.fromRs.autoGenKeys

import com.mirono.sqlObjectMapper.MappingProvider
import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping
import kotlin.reflect.KClass

/**
 * Composite PK with a DTO that represents the whole key.
 * @property totalClassMapping class mapping of the DTO class used for generated keys
 */
class CompositeAutoGenKey<KeyType: Any> (
    dtoClass: KClass<KeyType>
) : DeclaredGeneratedKeys<KeyType> {
    /**
     * Declared before the init block because init reads it, and Kotlin initializes in declaration
     * order.
     */
    internal val totalClassMapping: RsTotalClassMapping =
        MappingProvider.mapRsClass(dtoClass)

    init {
        // A mapping with any relation other than NoRelation is rejected at construction, before
        // any query runs.
        if (totalClassMapping.relation != RsTotalClassMapping.Relation.NoRelation) {
            throw SqlObjectMapperException(
                "${dtoClass.qualifiedName} cannot be used as DTO for generated keys " +
                        "because it contains a to-many/recursive property"
            )
        }
    }

    constructor(dtoClass: Class<KeyType>) : this(dtoClass.kotlin)

    /**
     * Every column the DTO maps is requested as a generated key.
     */
    override val columnNames: Array<String> =
        totalClassMapping.addressDict.keys.toTypedArray()
}
