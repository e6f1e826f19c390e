package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

import java.sql.PreparedStatement

internal class SetParameterStatementSetter(private val receiver: ParamValueSetter.Companion): (PreparedStatement, Int, Any?) -> Unit {
    override fun invoke(p1: PreparedStatement, p2: Int, p3: Any?) {
       return receiver._setIntoStmt(p1, p2, p3)
    }
}
