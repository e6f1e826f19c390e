/*
 * Holds one page of results, derives paging flags from its numbers, and maps content while keeping
 * those numbers.
 */
package com.mirono.sqlObjectMapper.fromRs

class RsPage<T> (val content: List<T>, val page: Int, val size: Int, val totalElements: Long) {
    constructor() : this(emptyList(), 0, 0, 0)
    val first = page == 0
    /**
     * E.g. page 1, size 10, 15 total: 20 >= 15, so this is the last page.
     */
    val last = ((page + 1) * size) >= totalElements
    val totalPages = Math.ceil(totalElements * 1.0 / size).toLong()

    fun <TargetType> map(mapFunction: (T) -> TargetType): RsPage<TargetType> {
        val list = content.map(mapFunction)
        return RsPage(list, page, size, totalElements)
    }
}
