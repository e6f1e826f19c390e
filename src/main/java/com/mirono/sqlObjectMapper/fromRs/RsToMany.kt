package com.mirono.sqlObjectMapper.fromRs

import kotlin.reflect.KClass

/** Maps a List or Set property to the rows joined to the object; [classToMap] defaults to the element type */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RsToMany(
    val classToMap: KClass<*> = Any::class,
    val elementConverter: KClass<out RsElementConverter> = RsElementConverter::class,
)
