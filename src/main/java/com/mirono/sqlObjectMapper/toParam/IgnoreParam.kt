package com.mirono.sqlObjectMapper.toParam

/** The DTO property is not a parameter */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class IgnoreParam
