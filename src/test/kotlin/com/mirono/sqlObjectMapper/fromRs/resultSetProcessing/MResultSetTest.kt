/*
 * Maps H2 query results to objects through MResultSet and ScalarResultSet and checks the rules the
 * annotations set up. These cover default UPPER_SNAKE column names, @RsColumn renames, id flags
 * and extractors, @RsNested objects, @RsToMany collections built from joined rows, and
 * @RsRecursive trees. The shared fixture holds items, their tags and a four-node tree. Several
 * classes exist only to be refused, some when MappingProvider builds their mapping and one when
 * rows are read.
 */
package com.mirono.sqlObjectMapper.fromRs.resultSetProcessing

import com.mirono.sqlObjectMapper.MappingProvider
import com.mirono.sqlObjectMapper.MissingColumnException
import com.mirono.sqlObjectMapper.NpStatement
import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.RsColumn
import com.mirono.sqlObjectMapper.fromRs.RsElementConverter
import com.mirono.sqlObjectMapper.fromRs.RsNested
import com.mirono.sqlObjectMapper.fromRs.RsRecursive
import com.mirono.sqlObjectMapper.fromRs.RsToMany
import com.mirono.sqlObjectMapper.fromRs.RsValueExtractor
import com.mirono.sqlObjectMapper.fromRs.mapping.CamelCaseToUpperSnakeCaseConverter
import com.mirono.sqlObjectMapper.h2
import com.mirono.sqlObjectMapper.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.math.BigDecimal
import java.sql.ResultSet
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.stream.Collectors
import kotlin.reflect.KType

enum class Size { SMALL, BIG }

data class Values(
    val id: Long, val quantity: Int, @RsColumn(name = "label") val title: String, val price: BigDecimal, val active: Boolean,
    val size: Size, val note: String?, val startDate: LocalDate, val startTime: LocalTime, val createdAt: LocalDateTime,
    val updatedAt: OffsetDateTime, val alarm: OffsetTime, val seenAt: Instant, val zoned: ZonedDateTime,
)

/**
 * Replaces the default reader for one property. It reads the column by index and upper-cases it,
 * so 'ann' becomes ANN.
 */
class UpperCaseExtractor(type: KType, annotations: Array<Annotation>) : RsValueExtractor {
    override fun extractValueByIndex(rs: ResultSet, columnIndex: Int) = rs.getString(columnIndex).uppercase()
}

data class Home(val city: String?, val street: String?)

data class Work(val workCity: String?)

/**
 * home becomes null when all of its columns are null, as in ann's row. work is built even then,
 * giving Work(null). The columns of Home and Work are read from the same row as the Person.
 */
data class Person(
    @RsColumn(extractor = UpperCaseExtractor::class) val name: String,
    @RsNested(nullIfAllIsNull = true) val home: Home?,
    @RsNested(nullIfAllIsNull = false) val work: Work,
)

data class Tag(@RsColumn(isId = true) val tagId: Long, val tagName: String)

/**
 * Rows with the same itemId make one Item, and their tag columns make its tags. Item 3's
 * left-joined row has null tag columns and yields an empty list.
 */
data class Item(@RsColumn(isId = true) val itemId: Long, @RsToMany val tags: List<Tag>)

data class ItemTagSet(@RsColumn(isId = true) val itemId: Long, @RsToMany val tags: Set<Tag>)

class TagName : RsElementConverter() {
    override fun convert(value: Any?): Any = (value as Tag).tagName
}

/**
 * The element type String is not a mapped class, so classToMap names Tag. TagName then turns each
 * mapped Tag into its name.
 */
data class ItemTagLabels(@RsColumn(isId = true) val itemId: Long, @RsToMany(classToMap = Tag::class, elementConverter = TagName::class) val labels: Set<String>)

/**
 * Two collections are filled from the same joined rows.
 */
data class ItemTagViews(@RsColumn(isId = true) val itemId: Long, @RsToMany val tags: List<Tag>, @RsToMany(classToMap = Tag::class, elementConverter = TagName::class) val labels: Set<String>)

data class Line(@RsColumn(isId = true) val itemId: Long, @RsColumn(isId = true) val lineNo: Int, @RsToMany val tags: List<Tag>)

/**
 * parent_id holds the id of the row's parent. Only rows with a null parent_id appear at the top of
 * the returned list.
 */
data class Node(@RsColumn(isId = true) val id: Long, val name: String, @RsRecursive(parentIdColumns = ["parent_id"]) val children: List<Node>)

/**
 * A to-many collection without any id property, which mapRsClass is expected to refuse.
 */
data class NoId(val id: Long, @RsToMany val tags: List<Tag>)

/**
 * Combines a to-many and a recursive collection, which mapRsClass is expected to refuse.
 */
data class Mixed(@RsColumn(isId = true) val id: Long, @RsToMany val tags: List<Tag>, @RsRecursive(["PARENT_ID"]) val children: List<Mixed>)

/**
 * Names two parent id columns, which mapRsClass is expected to refuse.
 */
data class TwoParents(@RsColumn(isId = true) val id: Long, @RsRecursive(["P1", "P2"]) val children: List<TwoParents>)

/**
 * Both properties point at a column called name, one by default and one by rename. Reading rows is
 * expected to fail.
 */
data class Duplicate(val name: String, @RsColumn(name = "name") val other: String)

class MResultSetTest {
    private val connection = h2(
        "create table item(item_id bigint, line_no int)",
        "create table tag(tag_id bigint, tag_name varchar(10), item_id bigint)",
        "insert into item values (1, 1), (1, 2), (2, 1), (3, 1)",
        "insert into tag values (10, 'red', 1), (11, 'big', 1), (10, 'red', 2)",
        "create table node(id bigint, name varchar(10), parent_id bigint)",
        "insert into node values (1, 'root', null), (2, 'a', 1), (3, 'b', 1), (4, 'a1', 2)",
    )

    /**
     * distinct removes the repeats caused by item 1's two lines. The order by keeps each item's
     * rows together and its tags in id order.
     */
    private val itemTags = "select distinct i.item_id, t.tag_id, t.tag_name from item i left join tag t on t.item_id = i.item_id order by 1, 2"

    @Test
    fun `flat mapping of every value type, through a parameter round trip`() {
        connection.createStatement().execute(
            "create table v(id bigint, quantity int, label varchar(10), price decimal(10, 2), active boolean, size varchar(5), note varchar(5)," +
                " start_date date, start_time time, created_at timestamp, updated_at timestamp, alarm time, seen_at timestamp, zoned timestamp)"
        )
        val at = LocalDateTime.of(2024, 2, 29, 13, 14, 15)
        val values = Values(
            1, 2, "x", BigDecimal("1.50"), true, Size.BIG, null, at.toLocalDate(), at.toLocalTime(), at,
            at.atOffset(ZoneOffset.UTC), at.toLocalTime().atOffset(ZoneOffset.UTC), Instant.parse("2024-02-29T13:14:15.123Z"), at.atZone(ZoneOffset.UTC),
        )
        val insert = "insert into v values (:id, :quantity, :title, :price, :active, :size, :note, :start_date, :start_time, :created_at, :updated_at, :alarm, :seen_at, :zoned)"
        // updated_at is overridden with a +03:00 offset, and the timestamp column keeps no offset.
        // The expected value is 3 hours earlier at UTC: 13:14:15+03:00 reads back as 10:14:15Z.
        NpStatement.prepareStmt(connection, insert).setParametersByDto(values).setParameter("updated_at", at.atOffset(ZoneOffset.ofHours(3))).executeUpdate()
        // Copies the row as id 2, so lists and sets hold two rows.
        connection.createStatement().execute("insert into v select id + 1, quantity, label, price, active, size, note, start_date, start_time, created_at, updated_at, alarm, seen_at, zoned from v")

        val expected = listOf(values.copy(updatedAt = at.minusHours(3).atOffset(ZoneOffset.UTC)), values.copy(id = 2, updatedAt = at.minusHours(3).atOffset(ZoneOffset.UTC)))
        assertEquals(expected, MResultSet(connection.query("select * from v order by id"), Values::class).toList())
        // toSet needs no order, so this query has none.
        assertEquals(expected.toSet(), MResultSet(connection.query("select * from v"), Values::class).toSet())
        assertEquals(expected, MResultSet(connection.query("select * from v order by id"), Values::class).toStream().collect(Collectors.toList()))
        assertEquals(expected[0], MResultSet(connection.query("select * from v order by id"), Values::class).firstOnly())
        // firstOnly on no rows returns null.
        assertNull(MResultSet(connection.query("select * from v where id = 0"), Values::class).firstOnly())
    }

    @Test
    fun `nested objects, a custom extractor and missing columns`() {
        val people = MResultSet(connection.query("select 'ann' name, null city, null street, null work_city union all select 'bob', 'Oslo', null, 'Bergen'"), Person::class)
        assertEquals(listOf(Person("ANN", null, Work(null)), Person("BOB", Home("Oslo", null), Work("Bergen"))), people.toList())

        // With home's columns absent, the error names both missing columns, CITY and STREET, at
        // the end of its message.
        val error = assertThrows(MissingColumnException::class.java) { MResultSet(connection.query("select 'ann' name, null work_city"), Person::class).toList() }
        assertEquals(true, error.message!!.endsWith("[CITY, STREET]"), error.message)
    }

    @Test
    fun `to-many as List and Set, converted elements, composite id`() {
        val tags = listOf(Tag(10, "red"), Tag(11, "big"))
        assertEquals(listOf(Item(1, tags), Item(2, tags.take(1)), Item(3, emptyList())), MResultSet(connection.query(itemTags), Item::class).toList())
        assertEquals(ItemTagSet(1, tags.toSet()), MResultSet(connection.query(itemTags), ItemTagSet::class).toList()[0])
        assertEquals(listOf(ItemTagLabels(1, setOf("red", "big")), ItemTagLabels(2, setOf("red")), ItemTagLabels(3, setOf())), MResultSet(connection.query(itemTags), ItemTagLabels::class).toList())
        assertEquals(ItemTagViews(1, tags, setOf("red", "big")), MResultSet(connection.query(itemTags), ItemTagViews::class).toList()[0])

        val lines = MResultSet(connection.query("select i.item_id, i.line_no, t.tag_id, t.tag_name from item i left join tag t on t.item_id = i.item_id order by 1, 2, 3"), Line::class).toList()
        assertEquals(listOf(Line(1, 1, tags), Line(1, 2, tags), Line(2, 1, tags.take(1)), Line(3, 1, emptyList())), lines)

        val labelSet = MResultSet(connection.query(itemTags), ItemTagLabels::class).toSet()
        assertEquals(setOf(ItemTagLabels(1, setOf("red", "big")), ItemTagLabels(2, setOf("red")), ItemTagLabels(3, setOf())), labelSet)
        assertEquals(true, ItemTagLabels(1, setOf("red", "big")) in labelSet)

        // toStream and firstOnly are expected to refuse a class with a to-many collection, while
        // toList and toSet accept it.
        assertThrows(SqlObjectMapperException::class.java) { MResultSet(connection.query(itemTags), Item::class).toStream() }
        assertThrows(SqlObjectMapperException::class.java) { MResultSet(connection.query(itemTags), Item::class).firstOnly() }
    }

    @Test
    fun `recursive relation builds a tree`() {
        // Only the root is at top level. Nodes 2 and 3 are its children, and 4 is a child of 2.
        val tree = MResultSet(connection.query("select * from node order by id"), Node::class).toList()
        assertEquals(listOf(Node(1, "root", listOf(Node(2, "a", listOf(Node(4, "a1", emptyList()))), Node(3, "b", emptyList())))), tree)

        // Without node 2, node 4's parent_id 2 matches no mapped object. Reading fails, and the
        // message names that id.
        val error = assertThrows(SqlObjectMapperException::class.java) { MResultSet(connection.query("select * from node where id <> 2"), Node::class).toList() }
        assertEquals("Can't find parent object with the id value of [2]", error.message)
    }

    @Test
    fun `scalar results`() {
        assertEquals(listOf(1L, 1L, 2L, 3L), ScalarResultSet(connection.query("select item_id from item order by 1"), Long::class).toList())
        assertEquals(setOf("red", "big"), ScalarResultSet(connection.query("select tag_name from tag"), String::class).toSet())
        assertEquals(Size.BIG, ScalarResultSet(connection.query("select 'BIG'"), Size::class).firstOnly())
        // A null parent_id stays null rather than becoming 0.
        assertEquals(listOf(null, 1L), ScalarResultSet(connection.query("select parent_id from node where id < 3 order by id"), Long::class).toList())
    }

    @Test
    fun `class mappings that are refused`() {
        for (kClass in listOf(NoId::class, Mixed::class, TwoParents::class)) {
            assertThrows(SqlObjectMapperException::class.java) { MappingProvider.mapRsClass(kClass) }
        }
        assertThrows(SqlObjectMapperException::class.java) { MResultSet(connection.query("select 'a' name"), Duplicate::class).toList() }
    }

    @Test
    fun `camel case to upper snake case`() {
        // A run of digits becomes its own word, so line2Text gives LINE_2_TEXT and a12b gives
        // A_12_B. Each capital starts a word, so XY gives X_Y.
        assertEquals(
            listOf("ITEM_ID", "LINE_2_TEXT", "A_12_B", "X_Y"),
            listOf("itemId", "line2Text", "a12b", "XY").map { CamelCaseToUpperSnakeCaseConverter.convert(it) },
        )
    }
}
