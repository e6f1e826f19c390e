/*
 * Wraps the ParamValueSetter companion as a one-argument function that delegates each value to its
 * _convertValue.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

internal class SetParameterConverter(private val setter: ParamValueSetter.Companion): (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return setter._convertValue(value)
    }
}
