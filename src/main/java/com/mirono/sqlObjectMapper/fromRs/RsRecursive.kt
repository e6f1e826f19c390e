package com.mirono.sqlObjectMapper.fromRs

/** Maps a List or Set property to the child objects whose [parentIdColumns] hold this object's id */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RsRecursive(val parentIdColumns: Array<String>)
