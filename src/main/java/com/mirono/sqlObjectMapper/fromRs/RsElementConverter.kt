package com.mirono.sqlObjectMapper.fromRs

/** Converts each element of a to-many collection; this default hands the element on unchanged */
open class RsElementConverter {
    open fun convert(value: Any?): Any = value!!
}
