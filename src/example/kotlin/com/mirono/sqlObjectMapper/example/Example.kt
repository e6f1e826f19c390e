/*
 * Shows the library end to end: rows are inserted through a named-parameter statement filled from
 * a data class, and then read back by mapping each result row onto another data class.
 */
package com.mirono.sqlObjectMapper.example

import com.mirono.sqlObjectMapper.NpStatement
import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.SingleAutoGenKey
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.MResultSet
import java.sql.DriverManager

data class NewBook(val title: String, val pageCount: Int)

/**
 * Book matches a full row including the generated id, while NewBook leaves the id out because the
 * database assigns it.
 */
data class Book(val id: Long, val title: String, val pageCount: Int)

// Inserts two books into an H2 in-memory database, then reads them back
fun main() {
    DriverManager.getConnection("jdbc:h2:mem:example").use { connection ->
        connection.createStatement().use {
            it.execute("create table book(id bigint auto_increment primary key, title varchar(100), page_count int)")
        }
        for (book in listOf(NewBook("Dune", 412), NewBook("Solaris", 204))) {
            val sql = "insert into book(title, page_count) values (:title, :page_count)"
            // Declaring ID as a single generated key makes the driver return it, and it is read as
            // a Long after executeUpdate.
            NpStatement.prepareStmt(connection, sql, SingleAutoGenKey("ID", Long::class)).use { stmt ->
                stmt.setParametersByDto(book).executeUpdate()
                println("Inserted ${book.title} with id ${stmt.getDeclaredGeneratedKeys().firstOnly()}")
            }
        }
        connection.createStatement().use { stmt ->
            MResultSet(stmt.executeQuery("select * from book order by id"), Book::class).toList().forEach(::println)
        }
    }
}
