/*
 * Describes a failure to map a ResultSet into a class because required columns are absent, and
 * lists every missing one.
 */
package com.mirono.sqlObjectMapper

import kotlin.reflect.KClass

class MissingColumnException(classWithError: KClass<*>, missingColumns: Collection<String>)
    : SqlObjectMapperException("Error when parsing ResultSet into ${classWithError}: Cannot find required column(s) in ResultSet: $missingColumns")
