package com.mirono.sqlObjectMapper.fromRs.mapping

import kotlin.reflect.KType

/** Class which contains information related to property of a base class */
class PropertyInfo(val index: Int, val name: String, val type: KType, val annotations: Array<Annotation>)

/** Util method for finding of a specific annotation in an array of annotation */
inline fun <reified T : Annotation> Array<Annotation>.findAnnotation(): T? {
    /**
     * Returns the first annotation of type T in array order, or null when none is present.
     */
    return asSequence()
        .filterIsInstance<T>()
        .firstOrNull()
}
