/*
 * Drives NpStatement and NpSqlStringBuilder against a private H2 in-memory database. It covers
 * named, expanded-list and positional parameters, statements and values that are refused,
 * parameters filled from an annotated DTO, and generated keys read back after inserts. Results are
 * read through ScalarResultSet and MResultSet. JUnit makes a new instance for each test by
 * default, so each test gets its own connection and tables.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.fromRs.RsToMany
import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.CompositeAutoGenKey
import com.mirono.sqlObjectMapper.fromRs.autoGenKeys.SingleAutoGenKey
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.MResultSet
import com.mirono.sqlObjectMapper.fromRs.resultSetProcessing.ScalarResultSet
import com.mirono.sqlObjectMapper.toParam.IgnoreParam
import com.mirono.sqlObjectMapper.toParam.JdbcObjectCreator
import com.mirono.sqlObjectMapper.toParam.NestedParams
import com.mirono.sqlObjectMapper.toParam.ParamUuidToByteArraySetter
import com.mirono.sqlObjectMapper.toParam.SqlParam
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.time.LocalDate
import java.util.UUID

enum class Genre { POEM, NOVEL }

data class Address(val city: String, val street: String)

/**
 * name becomes the parameter author_name, and externalId is bound as bytes through
 * ParamUuidToByteArraySetter. address adds its own city and street parameters, and id gets no
 * parameter. With a null address, the test expects city to be stored as null.
 */
data class Author(
    @SqlParam(name = "author_name") val name: String,
    val genre: Genre,
    val bornOn: LocalDate,
    @SqlParam(paramSetter = ParamUuidToByteArraySetter::class) val externalId: UUID,
    @NestedParams val address: Address?,
    @IgnoreParam val id: Long = 99,
)

/**
 * Read back without annotations, so authorName is found as column AUTHOR_NAME.
 */
data class AuthorRow(val id: Long, val authorName: String, val genre: Genre, val bornOn: LocalDate, val externalId: UUID, val city: String, val street: String)

data class KeyDto(val id: Long, val version: Int)

/**
 * Has a to-many property, and the test expects CompositeAutoGenKey to refuse this class.
 */
data class KeyWithMany(val id: Long, @RsToMany val versions: List<KeyDto>)

class NpStatementTest {
    private val connection = h2(
        "create table num(id int, name varchar(10))",
        "insert into num values (1, 'one'), (2, 'two'), (3, 'three'), (4, 'four'), (5, 'five')",
    )

    /**
     * Reads the first column of each row as an Int, in row order.
     */
    private fun ids(stmt: NpStatement<*>) = ScalarResultSet(stmt.executeQuery(), Int::class).toList()

    @Test
    fun `named, expanded and plain parameters`() {
        // :ids[3] is a list parameter with room for three values, ? is positional, and :n and :N
        // are named. The expanded list takes three placeholders, so the ? is set as index 4.
        // Expected ids: 1 and 2 from the list, 5 from ?, and 4 from n + N, that is 2 + 2, although
        // only n is set.
        val stmt = NpStatement.prepareStmt(connection, "select id from num where id in :ids[3] or id = ? or id = :n + :N order by id")
        stmt.setParameter("ids", listOf(1, 2)).setParameter("n", 2).setInt(4, 5)
        assertEquals(listOf(1, 2, 4, 5), ids(stmt))

        // A JDBC array is bound as a single value for any(:ids), not expanded.
        val array = JdbcObjectCreator(connection).createArrayOf("INTEGER", arrayOf(1, 3))
        assertEquals(listOf(1, 3), ids(NpStatement.prepareStmt(connection, "select id from num where id = any(:ids) order by id").setParameter("ids", array)))

        // Colons and question marks inside the quoted alias and the string literal are not
        // parameters, and neither is the :: of the cast. The string 2, cast to int, selects id 2.
        val quoted = NpStatement.prepareStmt(connection, "select id \"a:b\" from num where name <> 'c:d?' and id = :n::int")
        assertEquals(listOf(2), ids(quoted.setParameter("n", "2")))
    }

    @Test
    fun `parameters that cannot be set are refused`() {
        val stmt = NpStatement.prepareStmt(connection, "select id from num where id in :ids[2]")
        assertThrows(ParameterNotFoundException::class.java) { stmt.setParameter("other", 1) }
        // Three values don't fit the two places declared by :ids[2].
        assertThrows(CollectionTooLargeForExpandedParameterException::class.java) { stmt.setParameter("ids", listOf(1, 2, 3)) }
        assertThrows(InvalidParameterType::class.java) { stmt.setParameter("ids", 1) }
        // Each is refused at parsing: an unclosed bracket, an empty size, a size of 0, one name
        // used both plain and expanded, and a name that is only a digit.
        for (sql in listOf("select :a[2", "select :a[]", "select :a[0]", "select :a, :a[2]", "select :1")) {
            assertThrows(SqlObjectMapperException::class.java) { NpStatement.prepareStmt(connection, sql) }
        }
    }

    @Test
    fun `parameters from a DTO`() {
        // auto_increment numbers the rows, so the first insert gets id 1 and the second gets id 2.
        connection.createStatement().execute(
            "create table author(id bigint auto_increment, author_name varchar(20), genre varchar(10), born_on date, external_id uuid, city varchar(20), street varchar(20))"
        )
        val author = Author("Pushkin", Genre.POEM, LocalDate.of(1799, 6, 6), UUID.randomUUID(), Address("Moscow", "Nemetskaya"))
        val sql = "insert into author(author_name, genre, born_on, external_id, city, street) values (:author_name, :genre, :born_on, :external_id, :city, :street)"
        NpStatement.prepareStmt(connection, sql).setParametersByDto(author).executeUpdate()

        val row = MResultSet(connection.query("select * from author"), AuthorRow::class).firstOnly()
        assertEquals(AuthorRow(1, "Pushkin", Genre.POEM, author.bornOn, author.externalId, "Moscow", "Nemetskaya"), row)
        NpStatement.prepareStmt(connection, sql).setParametersByDto(author.copy(address = null)).executeUpdate()
        assertEquals(listOf(null), ScalarResultSet(connection.query("select city from author where id = 2"), String::class).toList())
        // The UUID setter hands H2 a varbinary value, so this check on the bound parameter is
        // true.
        val isBinary = NpStatement.prepareStmt(connection, "select :external_id is of (varbinary)").setParametersByDto(author).executeQuery()
        assertEquals(true, ScalarResultSet(isBinary, Boolean::class).firstOnly())
    }

    @Test
    fun `query built with values and a DTO`() {
        // append extends the SQL, withValue sets :id to 1, and withDto sets :city and :street from
        // Address. This gives id > 1 and name in ('one', 'three'), which selects only id 3.
        val stmt = NpSqlStringBuilder(connection, "select id from num where id > :id").append(" and name in (:city, :street)")
            .withValue("id", 1).withDto(Address("one", "three")).toNpStatement()
        assertEquals(listOf(3), ids(stmt))
    }

    @Test
    fun `generated keys, single and composite`() {
        connection.createStatement().execute("create table doc(id bigint auto_increment, version int default 7, title varchar(10))")
        val single = NpStatement.prepareStmt(connection, "insert into doc(title) values (:title)", SingleAutoGenKey("ID", Long::class))
        single.setParameter("title", "a").executeUpdate()
        assertEquals(1L, single.getDeclaredGeneratedKeys().firstOnly())

        // The composite key returns the generated id 2 and the column default version 7 together
        // as one KeyDto.
        val composite = NpStatement.prepareStmt(connection, "insert into doc(title) values ('b')", CompositeAutoGenKey(KeyDto::class))
        composite.executeUpdate()
        assertEquals(KeyDto(2, 7), composite.getDeclaredGeneratedKeys().firstOnly())

        assertThrows(SqlObjectMapperException::class.java) { CompositeAutoGenKey(KeyWithMany::class) }
        // A statement prepared without declared keys refuses to return them.
        assertThrows(SqlObjectMapperException::class.java) { NpStatement.prepareStmt(connection, "select 1").getDeclaredGeneratedKeys() }
    }
}
