package com.mirono.sqlObjectMapper.toParam

/** The parameters of the DTO property's own properties are parameters of this DTO */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class NestedParams
