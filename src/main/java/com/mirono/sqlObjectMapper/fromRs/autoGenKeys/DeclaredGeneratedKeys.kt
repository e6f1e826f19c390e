package com.mirono.sqlObjectMapper.fromRs.autoGenKeys

/** Columns whose generated values a statement returns after an insert */
sealed interface DeclaredGeneratedKeys<KeyType> {
    val columnNames: Array<String>
}
