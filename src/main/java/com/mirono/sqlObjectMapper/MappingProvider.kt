package com.mirono.sqlObjectMapper

import com.mirono.sqlObjectMapper.fromRs.mapping.BaseClassInfo
import com.mirono.sqlObjectMapper.fromRs.mapping.RsLocalClassMapping
import com.mirono.sqlObjectMapper.fromRs.mapping.RsTotalClassMapping
import com.mirono.sqlObjectMapper.toParam.DefaultParamClassMapping
import com.mirono.sqlObjectMapper.toParam.ParamClassMapping
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Maps each class once and keeps its mapping */
object MappingProvider {
    private val rsClassMappings = ConcurrentHashMap<KClass<*>, RsTotalClassMapping>()
    private val paramClassMappings = ConcurrentHashMap<KClass<*>, ParamClassMapping>()

    fun mapRsClass(kClass: KClass<*>): RsTotalClassMapping = rsClassMappings.getOrPut(kClass) {
        RsTotalClassMapping.fromLocalMapping(RsLocalClassMapping.fromBaseClassInfo(BaseClassInfo.fromKClass(kClass)))
    }

    // getOrPut computes outside the map, so a nested class can be mapped while its outer class is
    fun mapParamClass(kClass: KClass<*>): ParamClassMapping = paramClassMappings.getOrPut(kClass) {
        DefaultParamClassMapping(kClass)
    }
}
