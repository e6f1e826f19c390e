package com.mirono.sqlObjectMapper.fromRs

import kotlin.reflect.KClass

/** Maps a constructor property to a result set column (by default the UPPER_SNAKE form of the property name) */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RsColumn(
    val name: String = "",
    val isId: Boolean = false,
    val extractor: KClass<out RsValueExtractor> = DefaultRsValueExtractor::class,
)
