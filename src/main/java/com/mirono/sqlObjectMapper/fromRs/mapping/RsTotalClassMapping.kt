/*
 * Flattens a tree of local class mappings into one whole-class view. The companion walks the root
 * and every nested mapping depth-first, gathering to-many, recursive and id properties. It numbers
 * the id properties and rejects unsupported combinations before building the instance. The
 * relation kind is derived from the gathered lists and chooses the parsing strategy used
 * elsewhere. The address dictionary is built lazily from the finished mapping.
 */
package com.mirono.sqlObjectMapper.fromRs.mapping

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import com.mirono.sqlObjectMapper.fromRs.RsRecursive
import com.mirono.sqlObjectMapper.fromRs.RsToMany
import com.mirono.sqlObjectMapper.fromRs.mapping.ClassProperty.RecursiveProperty
import com.mirono.sqlObjectMapper.fromRs.mapping.ClassProperty.SimpleProperty
import com.mirono.sqlObjectMapper.fromRs.mapping.ClassProperty.ToManyProperty
import kotlin.LazyThreadSafetyMode

class RsTotalClassMapping private constructor(
    val root: RsLocalClassMapping,
    val totalToManyProperties: List<ToManyProperty>,
    val totalRecursiveProperty: RecursiveProperty?,
    val idProperties: List<SimpleProperty>
) {
    enum class Relation { NoRelation, RecursiveRelation, ToManyRelation }

    /**
     * Instances only come from fromLocalMapping, which rejects mixing recursive and to-many
     * properties, so at most one of the first two branches can apply.
     */
    val relation = when {
        totalToManyProperties.isNotEmpty() -> Relation.ToManyRelation
        totalRecursiveProperty != null -> Relation.RecursiveRelation
        else -> Relation.NoRelation
    }

    /**
     * Built on first access, under a lock, from this fully constructed mapping; later reads reuse
     * the same dictionary.
     */
    val addressDict: AddressDictionary by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AddressDictionary.fromTotalClassMapping(this)
    }

    companion object {
        fun fromLocalMapping(root: RsLocalClassMapping): RsTotalClassMapping {
            val totalToManyProperties = mutableListOf<ToManyProperty>()
            findTotalToMany(root, totalToManyProperties)
            val totalRecursiveProperties = mutableListOf<RecursiveProperty>()
            findTotalRecursive(root, totalRecursiveProperties)
            val idColumns = mutableListOf<SimpleProperty>()
            findIdProperties(root, idColumns)
            // Ids are numbered in discovery order: the root's simple properties first, then each
            // nested mapping in turn. For example, root id a and nested id b get indexes 0 and 1.
            idColumns.forEachIndexed { i, property -> property.idIndex = i }

            if (totalRecursiveProperties.isNotEmpty() && totalToManyProperties.isNotEmpty()) {
                throw SqlObjectMapperException("Error in ${root.baseClassInfo.kClass}: Mixing ${RsRecursive::class.qualifiedName} and ${RsToMany::class.qualifiedName} is not allowed")
            }
            // A recursive or to-many relation is refused when no simple property anywhere in the
            // tree is marked as an id.
            if (idColumns.isEmpty() && (totalRecursiveProperties.isNotEmpty() || totalToManyProperties.isNotEmpty())) {
                throw SqlObjectMapperException("Error in ${root.baseClassInfo.kClass}: Id columns required when using ${RsRecursive::class.qualifiedName} or ${RsToMany::class.qualifiedName}")
            }
            if(totalRecursiveProperties.size > 1){
                throw SqlObjectMapperException("More than 1 recursive collection property is not supported")
            }

            // Parent id columns must match the id columns one for one, so the counts must be
            // equal; two id columns against one parent column throws.
            if(totalRecursiveProperties.isNotEmpty() && totalRecursiveProperties.first().parentIdColumns.size != idColumns.size){
                throw SqlObjectMapperException("Error in ${root.baseClassInfo.kClass}: Id columns count (${idColumns.size}) and parent columns count (${totalRecursiveProperties.first().parentIdColumns.size}) doesn't match")
            }

            // After the size check the recursive list holds zero or one entry, so firstOrNull
            // yields that property or null.
            return RsTotalClassMapping(root, totalToManyProperties, totalRecursiveProperties.firstOrNull(), idColumns)
        }

        private fun findTotalToMany(curLocal: RsLocalClassMapping, totalToManyProperties: MutableList<ToManyProperty>) {
            totalToManyProperties.addAll(curLocal.toManyProperties)
            curLocal.nestedProperties.forEach { findTotalToMany(it.localClassMapping, totalToManyProperties) }
        }

        private fun findTotalRecursive(curLocal: RsLocalClassMapping, totalRecursiveProperties: MutableList<RecursiveProperty>) {
            totalRecursiveProperties.addAll(curLocal.recursiveProperties)
            curLocal.nestedProperties.forEach { findTotalRecursive(it.localClassMapping, totalRecursiveProperties) }
        }

        private fun findIdProperties(curLocal: RsLocalClassMapping, idProperties: MutableList<SimpleProperty>) {
            curLocal.simpleProperties.forEach { if (it.isId) idProperties.add(it) }
            curLocal.nestedProperties.forEach { findIdProperties(it.localClassMapping, idProperties) }
        }
    }
}
