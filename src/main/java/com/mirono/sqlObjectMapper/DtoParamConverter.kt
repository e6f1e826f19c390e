/*
 * Wraps a ParamValueSetter as a one-argument function that hands each value to its convertValue
 * and returns the result.
 */
package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.toParam.ParamValueSetter

internal class DtoParamConverter(private val setter: ParamValueSetter): (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return setter.convertValue(value)
    }

}
