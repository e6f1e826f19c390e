/*
 * Builds SQL text piece by piece while recording named values and DTOs, then turns both into an
 * NpStatement in one step. append grows the text, while withValue and withDto only queue
 * parameters in call order and touch no statement. toNpStatement prepares the statement from the
 * finished text and replays the queue against it, so all text must be appended before that call.
 */
package com.mirono.sqlObjectMapper

import java.sql.Connection

class NpSqlStringBuilder @JvmOverloads constructor(val connection: Connection, startingString: String = "") {
    private val stringBuilder: StringBuilder = StringBuilder(startingString)
    private val paramList = ArrayList<ParameterWrapper>()

    fun append(s: String): NpSqlStringBuilder {
        stringBuilder.append(s)
        return this
    }

    fun toQueryString(): String {
        return stringBuilder.toString()
    }

    fun withValue(paramName: String, paramValue: Any?): NpSqlStringBuilder {
        paramList.add(ParameterWrapper.NonDtoWrapper(paramName, paramValue))
        return this
    }

    fun withDto(dto: Any): NpSqlStringBuilder {
        paramList.add(ParameterWrapper.DtoWrapper(dto))
        return this
    }

    fun toNpStatement(): NpStatement<Unit> {
        val queryString = stringBuilder.toString()
        val stmt = NpStatement.prepareStmt(connection, queryString)
        try {
            paramList.forEach {
                when (it) {
                    is ParameterWrapper.DtoWrapper -> stmt.setParametersByDto(it.value)
                    is ParameterWrapper.NonDtoWrapper -> stmt.setParameter(it.paramName, it.value)
                }
            }
        } catch (t: Throwable) {
            // Closes the statement that was just prepared when setting any parameter fails, so it
            // does not stay open, then rethrows the original error.
            stmt.close()
            throw t
        }
        return stmt
    }

    private sealed interface ParameterWrapper {
        class NonDtoWrapper(val paramName: String, val value: Any?) : ParameterWrapper
        class DtoWrapper(val value: Any): ParameterWrapper
    }
}
