@file:JvmName("PropertyInfoKt")

package com.mirono.sqlObjectMapper.fromRs.mapping

/** Util method for finding of a specific annotation in an array of annotation */
inline fun <reified T : Annotation> Array<Annotation>.findAnnotation(): T? {
    return asSequence()
        .filterIsInstance<T>()
        .firstOrNull()
}
