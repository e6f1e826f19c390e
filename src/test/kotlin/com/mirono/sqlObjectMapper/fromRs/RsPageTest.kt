/*
 * Checks what RsPage derives from its page index, size and total, and that map keeps those
 * figures.
 */
package com.mirono.sqlObjectMapper.fromRs

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RsPageTest {
    @Test
    fun `figures of a middle and of a last page, kept by map`() {
        val middle = RsPage(listOf(3, 4), page = 1, size = 2, totalElements = 5)
        assertFalse(middle.first)
        assertFalse(middle.last)
        // Pages count from 0. Five elements in pages of 2 make 3 pages, numbered 0 to 2, so page 1
        // is neither first nor last.
        assertEquals(3L, middle.totalPages)

        val last = RsPage(listOf(5), page = 2, size = 2, totalElements = 5).map { "#$it" }
        assertEquals(listOf("#5"), last.content)
        assertTrue(last.last)
        assertEquals(2, last.page)
        assertEquals(5L, last.totalElements)
        assertEquals(3L, last.totalPages)
    }
}
