package com.mirono.sqlObjectMapper.toParam

import kotlin.reflect.KClass

/** Names the parameter of a DTO property (by default the UPPER_SNAKE form of its name) and the setter of its value */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class SqlParam(
    val name: String = "",
    val paramSetter: KClass<out ParamValueSetter> = ParamValueSetter::class,
)
