package com.mirono.sqlObjectMapper.fromRs

/** Maps a constructor property to a nested object whose properties are columns of the same row */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RsNested(val nullIfAllIsNull: Boolean)
