/*
 * Builds, once at construction, a table from SQL parameter names to a getter and a value setter
 * for each public property of the given class. Ignored properties are skipped. Properties with an
 * explicit SQL annotation use its name and setter class. Nested ones are flattened by taking
 * another class's mapping and chaining its getters behind this property's getter. The rest get a
 * name converted from the property name and the default setter.
 */
package com.mirono.sqlObjectMapper.toParam

import com.mirono.sqlObjectMapper.MappingProvider
import com.mirono.sqlObjectMapper.fromRs.mapping.CamelCaseToUpperSnakeCaseConverter
import kotlin.reflect.KClass
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

class DefaultParamClassMapping(val clazz: KClass<*>): ParamClassMapping {
    /**
     * Entries are written in property order, so a later property or flattened nested parameter
     * with the same name replaces an earlier one.
     */
    override val parametersNameMap: HashMap<String, ParamClassMapping.Parameter> = HashMap()

    init {
        clazz.memberProperties.forEach { property ->
            if (property.visibility != KVisibility.PUBLIC) {
                return@forEach
            }
            // Properties with no backing JVM field, such as computed ones, are skipped because all
            // annotations are read from the field.
            val field = property.javaField ?: return@forEach

            // Checked first, so IgnoreParam drops the property even when SqlParam or NestedParams
            // are also present.
            field.getAnnotation(IgnoreParam::class.java)?.let {
                return@forEach
            }

            val sqlAnnotation: SqlParam? = field.getAnnotation(SqlParam::class.java)

            val nestedParamsAnnotation: NestedParams? = field.getAnnotation(NestedParams::class.java)

            // SqlParam wins over NestedParams when a field carries both.
            if (sqlAnnotation != null) {
                // An empty name means derive it from the property name. An explicit name is only
                // upper-cased, so "orderId" becomes "ORDERID".
                val name = if (sqlAnnotation.name == "") {
                    CamelCaseToUpperSnakeCaseConverter.convert(property.name)
                } else {
                    sqlAnnotation.name.uppercase()
                }
                parametersNameMap[name] = ParamClassMapping.Parameter(
                    { o -> property.getter.call(o) },
                    ParamValueSetter.createInstance(sqlAnnotation.paramSetter, property.returnType, field.annotations)
                )
                return@forEach
            }

            if (nestedParamsAnnotation != null) {
                // Flatten the nested class parameters, reading them through this property's value
                val nestedMapping = MappingProvider.mapParamClass(property.returnType.classifier as KClass<*>)
                nestedMapping.parametersNameMap.forEach { (nestedName, nestedParameter) ->
                    parametersNameMap[nestedName] = ParamClassMapping.Parameter(
                        { o -> property.getter.call(o)?.let { nestedParameter.getter(it) } },
                        nestedParameter.extractor,
                    )
                }
                return@forEach
            }

            // Unannotated public properties fall back to the converted name and the base setter.
            val name = CamelCaseToUpperSnakeCaseConverter.convert(property.name)
            parametersNameMap[name] = ParamClassMapping.Parameter(
                { o -> property.getter.call(o) },
                ParamValueSetter(property.returnType, field.annotations)
            )
        }
    }
}
