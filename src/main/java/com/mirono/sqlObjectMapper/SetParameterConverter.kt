package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

internal class SetParameterConverter(private val receiver: ParamValueSetter.Companion): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return receiver._convertValue(p1)
    }
}
