/*
 * Maps each parameter name to an instance getter and its binding setter.
 */
package com.mirono.sqlObjectMapper.toParam

interface ParamClassMapping {
    class Parameter(
        val getter: (Any) -> Any?,
        val extractor: ParamValueSetter,
    )

    val parametersNameMap: Map<String, Parameter>
}
