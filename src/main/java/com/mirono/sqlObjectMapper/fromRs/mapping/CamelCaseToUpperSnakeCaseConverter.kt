/*
 * Turns a camelCase name into upper snake case by alternating word scans and digit-run scans over
 * one shared index.
 */
package com.mirono.sqlObjectMapper.fromRs.mapping

import java.util.concurrent.atomic.AtomicInteger

object CamelCaseToUpperSnakeCaseConverter {
    fun convert(input: String): String {
        val out = StringBuilder()
        // The helpers advance this mutable index themselves, so convert only picks which scan runs
        // next.
        val curIndex = AtomicInteger(0)
        while (curIndex.get() < input.length) {
            if (input[curIndex.get()].isDigit()) {
                parseNumber(out, curIndex, input)
            } else {
                parseWord(out, curIndex, input)
            }
        }

        return out.toString()
    }

    private fun parseWord(out: StringBuilder, indexRef: AtomicInteger, input: String) {
        while (indexRef.get() < input.length) {
            out.append(input[indexRef.get()].uppercaseChar())
            // A word ends with an underscore before a capital or digit; "userId2" yields USER_,
            // then ID_, then 2.
            if (indexRef.addAndGet(1) < input.length && (input[indexRef.get()].isUpperCase() || input[indexRef.get()].isDigit())) {
                out.append('_')
                break
            }
        }
    }

    private fun parseNumber(out: StringBuilder, indexRef: AtomicInteger, input: String) {
        while (indexRef.get() < input.length) {
            out.append(input[indexRef.get()].lowercaseChar())
            // A digit run ends with an underscore when a non-digit follows, so "a2b" becomes
            // A_2_B.
            if (indexRef.addAndGet(1) < input.length && !input[indexRef.get()].isDigit()) {
                out.append('_')
                break
            }
        }
    }
}
