/*
 * Positions of a named parameter among '?' placeholders: single indices, or start-end ranges for
 * expanded lists.
 */
package com.mirono.sqlObjectMapper.queryParsing

internal sealed interface NpParameter {
    class SimpleParameter(
            val positionList: MutableList<Int>
    ) : NpParameter

    class ExpandedParameter(
            val length: Int,
            val positionRangeList: MutableList<Pair<Int, Int>>
    ) : NpParameter
}
