/*
 * Signals that a named parameter cannot be found; the message carries only its name.
 */
package com.mirono.sqlObjectMapper

class ParameterNotFoundException(parameterName: String) : SqlObjectMapperException("Cannot find parameter $parameterName")
