/*
 * Exposes the ParamValueSetter companion's _setIntoStmt as a function of statement, position and
 * value, forwarding all three unchanged and returning nothing.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

import java.sql.PreparedStatement

internal class SetParameterStatementSetter(private val setter: ParamValueSetter.Companion): (PreparedStatement, Int, Any?) -> Unit {
    override fun invoke(stmt: PreparedStatement, paramPosition: Int, convertedValue: Any?) {
       return setter._setIntoStmt(stmt, paramPosition, convertedValue)
    }
}
