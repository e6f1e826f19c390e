package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

internal class DtoParamConverter(private val receiver: ParamValueSetter): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return receiver.convertValue(p1)
    }

}
