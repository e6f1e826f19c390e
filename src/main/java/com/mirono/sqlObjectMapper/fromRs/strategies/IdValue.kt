/*
 * Wraps one or more key column values into a single value with equality and hashing based on those
 * values, so it can serve as a map key. fromValues picks NullIdValue when every argument is null,
 * SimpleIdValue for one non-null argument, and CompositeIdValue for two or more arguments.
 */
package com.mirono.sqlObjectMapper.fromRs.strategies

import com.mirono.sqlObjectMapper.SqlObjectMapperException

sealed interface IdValue {
    companion object {
        fun fromValues(vararg args: Any?): IdValue {
            if (args.isEmpty()) {
                // Don't think this should occur, but check that anyway
                throw SqlObjectMapperException("Internal Error: empty id list")
            }
            val nullCount = args.count { it == null }
            return when {
                // This case is checked first, so a lone null argument yields NullIdValue and never
                // reaches the !! on the next branch.
                nullCount == args.count() -> NullIdValue
                args.size == 1 -> SimpleIdValue(args[0]!!)
                // Composite keys keep any nulls mixed among non-null values; for example, (1,
                // null) and (1, null) compare equal and hash alike.
                args.size > 1 -> CompositeIdValue(args)
                else -> throw RuntimeException("Impossible error")
            }
        }
    }

    class SimpleIdValue(private val idValue: Any) : IdValue {
        override fun hashCode(): Int {
            return idValue.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return other is SimpleIdValue && other.idValue == idValue
        }

        override fun toString(): String {
            return "[$idValue]"
        }
    }

    object NullIdValue : IdValue {
        override fun toString(): String {
            return "Null ID(s)"
        }
    }

    class CompositeIdValue(private val idValues: Array<out Any?>) : IdValue {
        /**
         * The hash is computed once, at construction; for example, the values (2, null) give
         * 1*59+2 = 61, then 61*59 = 3599.
         */
        private val hashCode: Int = run {
            val prime = 59
            var hash = 1
            idValues.forEach {
                hash =
                    if (it == null)
                        hash * prime
                    else
                        hash * prime + it.hashCode()
            }
            hash
        }

        override fun hashCode(): Int {
            return hashCode
        }

        override fun equals(other: Any?): Boolean {
            // contentEquals compares the arrays element by element with equals, which matches the
            // element-wise hash above.
            return other is CompositeIdValue && other.idValues.contentEquals(idValues)
        }

        override fun toString(): String {
            return idValues.joinToString(",", "[", "]")
        }
    }
}
