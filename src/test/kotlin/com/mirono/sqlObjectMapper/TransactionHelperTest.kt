/*
 * Runs executeTransaction and useExecuteTransaction on a private H2 connection. It checks that the
 * block runs at SERIALIZABLE and that its value, null included, is returned. A throw must roll
 * back the insert and reach the caller unchanged. Afterwards autoCommit and READ_COMMITTED
 * isolation must be in place.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.TransactionHelper.executeTransaction
import com.mirono.sqlObjectMapper.TransactionHelper.useExecuteTransaction
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.ScalarResultSet
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.sql.Connection

class TransactionHelperTest {
    private val connection = h2("create table t(id int)")

    private fun count() = ScalarResultSet(connection.query("select count(*) from t"), Long::class).firstOnly()

    /**
     * Expected state after every transaction, whether it committed or rolled back.
     */
    private fun assertSettingsRestored() {
        assertTrue(connection.autoCommit)
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.transactionIsolation)
    }

    @Test
    fun `commits and returns the block's value`() {
        val result = connection.executeTransaction {
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, it.transactionIsolation)
            it.createStatement().executeUpdate("insert into t values (1)")
        }
        // The block's value is executeUpdate's row count, 1.
        assertEquals(1, result)
        assertEquals(1L, count())
        assertSettingsRestored()
    }

    @Test
    fun `rolls back and rethrows when the block throws`() {
        val thrown = assertThrows(IllegalStateException::class.java) {
            connection.executeTransaction {
                it.createStatement().executeUpdate("insert into t values (1)")
                throw IllegalStateException("boom")
            }
        }
        assertEquals("boom", thrown.message)
        // The insert ran before the throw, so a count of 0 shows it was rolled back.
        assertEquals(0L, count())
        assertSettingsRestored()
    }

    @Test
    fun `returns a null value of the block`() {
        assertNull(connection.executeTransaction { ScalarResultSet(it.query("select 'a' where 1=0"), String::class).firstOnly() })
    }

    @Test
    fun `useExecuteTransaction closes the connection`() {
        assertEquals(2, connection.useExecuteTransaction { it.createStatement().executeUpdate("insert into t values (1), (2)") })
        // Unlike executeTransaction, this variant closes the connection after the block.
        assertTrue(connection.isClosed)
    }
}
