/*
 * Carries the error raised when a collection has more elements than the fixed number of
 * placeholders an expanded parameter provides; the message reports both counts.
 */
package com.mirono.sqlObjectMapper

class CollectionTooLargeForExpandedParameterException(
    parameterName: String,
    expandedParameterMaxLength: Int,
    collectionSize: Int,
) : SqlObjectMapperException(
    "Collection size ($collectionSize) is too big for the expanded parameter $parameterName (expanded to $expandedParameterMaxLength parameters)"
)
