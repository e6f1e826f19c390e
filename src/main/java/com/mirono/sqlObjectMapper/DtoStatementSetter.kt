package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

import java.sql.PreparedStatement

internal class DtoStatementSetter(private val receiver: ParamValueSetter): (PreparedStatement, Int, Any?) -> Unit {
    override fun invoke(p1: PreparedStatement, p2: Int, p3: Any?) {
        return receiver.setIntoStmt(p1, p2, p3)
    }
}
