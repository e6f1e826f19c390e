/*
 * Runs a block of JDBC work as one transaction on a Connection. Autocommit is switched off and the
 * chosen isolation level set, then the block runs and is committed, or rolled back on any
 * throwable. The prior autocommit and isolation settings are restored before any failure is
 * rethrown, and useExecuteTransaction also closes the connection afterwards.
 */
package com.mirono.sqlObjectMapper

import java.sql.Connection

object TransactionHelper {
    @JvmOverloads
    @JvmStatic
    inline fun <T> Connection.useExecuteTransaction(
        isolationLevel: TransactionIsolation = TransactionIsolation.TRANSACTION_SERIALIZABLE,
        executor: (Connection) -> T
    ): T {
        // use closes the connection even when the transaction throws.
        return this.use { connection ->
            connection.executeTransaction(isolationLevel, executor)
        }
    }

    @JvmOverloads
    @JvmStatic
    inline fun <T> Connection.executeTransaction(
        isolationLevel: TransactionIsolation = TransactionIsolation.TRANSACTION_SERIALIZABLE,
        executor: (Connection) -> T
    ): T {
        // Saved so the caller's own settings come back after the block.
        val oldAutoCommitSetting = autoCommit
        val oldTransactionIsolationSetting = transactionIsolation
        var exception: Throwable? = null
        var result: T? = null

        try {
            autoCommit = false
            transactionIsolation = isolationLevel.jdbcValue

            result = executor(this)

            commit()
        } catch (t: Throwable) {
            exception = t
            // A rollback failure is attached as suppressed, so the original throwable stays the
            // one rethrown.
            runCatching { rollback() }.onFailure { t.addSuppressed(it) }
        }

        // Restore the previous connection settings before rethrowing a failure
        runCatching {
            // A restore failure is thrown after a success but suppressed into the earlier
            // throwable after a failure.
            autoCommit = oldAutoCommitSetting
            transactionIsolation = oldTransactionIsolationSetting
        }.onFailure { exception?.addSuppressed(it) ?: throw it }

        exception?.let { throw it }

        // Reached only after commit, so result holds the block's return value, which may be null
        // when T is nullable.
        return result as T
    }

    /**
     * Maps each level to the java.sql.Connection constant assigned to transactionIsolation.
     */
    enum class TransactionIsolation(val jdbcValue: Int) {
        TRANSACTION_READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),
        TRANSACTION_READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),
        TRANSACTION_REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),
        TRANSACTION_SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE)
    }
}
