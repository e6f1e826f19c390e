package com.mirono.sqlObjectMapper

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

// A new private H2 in-memory database for each connection, with the statements run on it
fun h2(vararg sql: String): Connection =
    DriverManager.getConnection("jdbc:h2:mem:").apply { createStatement().use { s -> sql.forEach { s.execute(it) } } }

/**
 * Returns an open ResultSet, which the caller reads while the connection is open.
 */
fun Connection.query(sql: String): ResultSet = createStatement().executeQuery(sql)
