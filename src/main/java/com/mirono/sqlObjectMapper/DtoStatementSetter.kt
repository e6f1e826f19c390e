/*
 * Wraps a ParamValueSetter as a three-argument function that forwards the statement, parameter
 * position and converted value unchanged to its setIntoStmt.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

import java.sql.PreparedStatement

internal class DtoStatementSetter(private val setter: ParamValueSetter): (PreparedStatement, Int, Any?) -> Unit {
    override fun invoke(stmt: PreparedStatement, paramPosition: Int, convertedValue: Any?) {
        return setter.setIntoStmt(stmt, paramPosition, convertedValue)
    }
}
