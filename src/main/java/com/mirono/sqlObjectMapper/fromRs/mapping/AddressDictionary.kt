/*
 * Builds a read-only map from result-set column name to the chain of instructions that reaches the
 * property for that column, walking a class mapping tree from its root. Simple columns get the
 * nested-property instructions leading to their class, then their own instruction. Parent-id
 * columns of the first recursive property get a single recursive instruction holding their
 * position. Nested mappings are walked depth-first. A column name seen twice raises
 * SqlObjectMapperException.
 */
package com.mirono.sqlObjectMapper.fromRs.mapping

import com.mirono.sqlObjectMapper.SqlObjectMapperException

class AddressDictionary private constructor(private val dict: Map<String, Array<PropertyInstruction>>) :
    Map<String, Array<AddressDictionary.PropertyInstruction>> by dict {

    sealed interface PropertyInstruction {
        val property: ClassProperty
    }

    class SimplePropertyInstruction(
        override val property: ClassProperty.SimpleProperty
    ) : PropertyInstruction

    class RecursivePropertyInstruction(
        val parentIdName: String,
        val parentIdIndex: Int,
        override val property: ClassProperty.RecursiveProperty
    ) : PropertyInstruction

    class NestedPropertyInstruction(
        override val property: ClassProperty.NestedProperty
    ) : PropertyInstruction

    companion object {
        fun fromTotalClassMapping(totalClassMapping: RsTotalClassMapping): AddressDictionary {
            val dict = HashMap<String, Array<PropertyInstruction>>()
            val root = totalClassMapping.root
            createDict(root, dict, arrayOf())
            return AddressDictionary(dict)
        }

        private fun createDict(
            curLocal: RsLocalClassMapping,
            dict: MutableMap<String, Array<PropertyInstruction>>,
            instructionsBefore: Array<PropertyInstruction>
        ) {
            curLocal.simpleProperties.forEach {
                // put returns the earlier value, so a non-null result means this column name
                // already appeared somewhere in the tree.
                val prev = dict.put(it.columnName, instructionsBefore + SimplePropertyInstruction(it))
                if (prev != null) {
                    throw SqlObjectMapperException("Duplicate column name \"${it.columnName}\" found ")
                }
            }
            if (curLocal.recursiveProperties.isNotEmpty()) {
                // Only the first recursive property's parent-id columns are registered, and the
                // index keeps each column's position in that list.
                curLocal.recursiveProperties.first().parentIdColumns.forEachIndexed { index, parentIdColumnName ->
                    val instructions: Array<PropertyInstruction> =
                            arrayOf(RecursivePropertyInstruction(
                                parentIdColumnName,
                                index,
                                curLocal.recursiveProperties.first()
                            ))
                    val prev: Array<PropertyInstruction>? = dict.put(parentIdColumnName, instructions)
                    if (prev != null) {
                        throw SqlObjectMapperException("Duplicate column name \"$parentIdColumnName\" found ")
                    }
                }
            }
            curLocal.nestedProperties.forEach {
                // Each level appends its nested instruction, so a simple column two levels deep
                // maps to [Nested, Nested, Simple].
                createDict(it.localClassMapping,
                    dict,
                    instructionsBefore + NestedPropertyInstruction(it))
            }
        }
    }
}
