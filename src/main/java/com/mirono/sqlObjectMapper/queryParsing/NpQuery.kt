/*
 * Translates SQL with named parameters into JDBC-style '?' placeholders and records, for each
 * name, the 1-based placeholder positions it fills. The parser reads the text one character at a
 * time, copying quoted sections and '::' casts unchanged. Each ':name' becomes one '?', and
 * ':name[n]' becomes a parenthesized list of n placeholders. Names are matched case-insensitively
 * by uppercasing. For example, "a = :x and b in :ids[3] and c = :x" becomes "a = ? and b in
 * (?,?,?) and c = ?", with X at positions 1 and 5 and IDS spanning 2 to 4.
 */
package com.mirono.sqlObjectMapper.queryParsing

import com.mirono.sqlObjectMapper.SqlObjectMapperException
import java.io.PushbackReader
import java.io.StringReader

internal class NpQuery(
        val translatedQuery: String,
        val parametersMap: Map<String, NpParameter>
) {
    companion object {
        /**
         * A fresh parser is built per call because its fields hold the running state of one parse.
         */
        fun parseNpSql(npSql: String) = NpQueryParser(npSql).parseToNpSql()
    }
    private class NpQueryParser(npSql: String) {
        val translatedQueryBuilder = StringBuilder(npSql.length)
        /**
         * Last placeholder position handed out; positions start at 1, matching JDBC parameter
         * indices.
         */
        var curParamPosition = 0
        /**
         * PushbackReader(Reader) holds a single pushed-back character, and the code never unreads
         * twice without a read in between.
         */
        val reader = PushbackReader(StringReader(npSql))
        val parametersMap = HashMap<String, NpParameter>()
        fun parseToNpSql(): NpQuery {
            parse()
            return NpQuery(translatedQueryBuilder.toString(), parametersMap)
        }

        private fun parse() {
            while (true) {
                val curChar = reader.read()
                if (curChar == -1) {
                    break
                } else if (curChar == '\''.code || curChar == '"'.code) {
                    parseQuoted(curChar)
                } else if (curChar == ':'.code) {
                    parseColon()
                } else if (curChar == '?'.code) {
                    parseQuestionMark()
                } else {
                    translatedQueryBuilder.appendCodePoint(curChar)
                }
            }
        }

        // A quoted literal or identifier is copied as is: a colon or question mark in it is no parameter
        private fun parseQuoted(quoteChar: Int) {
            translatedQueryBuilder.appendCodePoint(quoteChar)
            while (true) {
                val curChar = reader.read()
                if (curChar == -1) {
                    break
                }
                translatedQueryBuilder.appendCodePoint(curChar)
                if (curChar == quoteChar) {
                    break
                }
            }
        }

        // A double colon is a type cast, not a parameter
        private fun parseColon() {
            val nextChar = reader.read()
            if (nextChar == ':'.code) {
                translatedQueryBuilder.append("::")
            } else {
                // At end of input nothing is pushed back, so parseParamName then throws for a lone
                // trailing colon.
                if (nextChar != -1) {
                    reader.unread(nextChar)
                }
                parseParam()
            }
        }

        private fun parseQuestionMark() {
            translatedQueryBuilder.append('?')
            // A literal '?' keeps its slot in the numbering but is recorded under no name.
            curParamPosition++
        }

        private fun parseParam() {
            val paramName = parseParamName().uppercase()
            val expandedParamLength = parseSquareBracketOfParam()
            val paramInfo = parametersMap[paramName]
            val npParam: NpParameter
            if (paramInfo == null) {
                if (expandedParamLength != null) {
                    // -1 stands for empty brackets; only a first occurrence needs a length, so
                    // only here is it rejected.
                    if (expandedParamLength == -1) {
                        throw SqlObjectMapperException("Empty length specified for expanded parameter $paramName")
                    }
                    val startPosition = curParamPosition + 1
                    // Reserves the next expandedParamLength positions, e.g. with curParamPosition
                    // 1 and length 3 the range is 2 to 4 and curParamPosition becomes 4.
                    val endPosition = startPosition + expandedParamLength - 1
                    npParam = NpParameter.ExpandedParameter(
                            expandedParamLength, mutableListOf(startPosition to endPosition)
                    )
                    curParamPosition = endPosition
                } else {
                    curParamPosition++
                    npParam = NpParameter.SimpleParameter(mutableListOf(curParamPosition))
                }

                parametersMap[paramName] = npParam
            } else {
                npParam = paramInfo
                when (paramInfo) {
                    is NpParameter.SimpleParameter -> {
                        if (expandedParamLength != null) {
                            throw SqlObjectMapperException(
                                    "Param $paramName is not previously specified as an expanded parameter," +
                                            " but is specified as expanded parameter on second occurrence"
                            )
                        }
                        curParamPosition++
                        paramInfo.positionList.add(curParamPosition)
                    }

                    is NpParameter.ExpandedParameter -> {
                        val startPosition = curParamPosition + 1
                        val endPosition = startPosition + paramInfo.length - 1
                        paramInfo.positionRangeList.add(startPosition to endPosition)
                        curParamPosition = endPosition
                    }
                }
            }

            when (npParam) {
                is NpParameter.SimpleParameter -> translatedQueryBuilder.append('?')
                is NpParameter.ExpandedParameter -> {
                    translatedQueryBuilder.append('(')
                    // Writes length-1 "?," pieces and then a final "?)", e.g. length 1 gives "(?)"
                    // and length 3 gives "(?,?,?)".
                    for (i in 0..<npParam.length - 1) {
                        translatedQueryBuilder.append("?,")
                    }
                    translatedQueryBuilder.append("?)")
                }
            }
        }

        private fun parseParamName(): String {
            val paramNameBuilder = StringBuilder()
            val firstChar = reader.read()
            if (firstChar == -1) {
                throw SqlObjectMapperException("Unexpected end of sql string when parsing parameter name")
            } else if (!Character.isJavaIdentifierStart(firstChar)) {
                throw SqlObjectMapperException(
                        "Invalid param name starter: ${Character.toChars(firstChar)[0]}"
                )
            } else {
                paramNameBuilder.appendCodePoint(firstChar)
            }

            while (true) {
                val curChar = reader.read()
                if (curChar == -1) {
                    break
                }
                if (!Character.isJavaIdentifierPart(curChar)) {
                    // The character that ends the name is pushed back so parseSquareBracketOfParam
                    // or the main loop can read it.
                    reader.unread(curChar)
                    break
                }

                paramNameBuilder.appendCodePoint(curChar)
            }

            return paramNameBuilder.toString()
        }

        private fun parseSquareBracketOfParam(): Int? {
            val startChar = reader.read()
            if (startChar == -1) {
                return null
            } else if (startChar != '['.code) {
                reader.unread(startChar)
                return null
            }

            val numberStringBuilder = StringBuilder()
            while (true) {
                val curChar = reader.read()
                if (curChar == -1) {
                    throw SqlObjectMapperException("Dangling '[' when parsing named-parameter sql")
                } else if (curChar == ']'.code) {
                    if (numberStringBuilder.isEmpty()) {
                        return -1
                    }
                    // The bracket text is parsed with toInt, so non-numeric text throws
                    // NumberFormatException.
                    val parsedNumber = numberStringBuilder.toString().toInt()
                    if (parsedNumber < 1) {
                        throw SqlObjectMapperException(
                                "The length of expanded parameter is 0 or negative ($parsedNumber)"
                        )
                    }
                    return parsedNumber
                }
                numberStringBuilder.appendCodePoint(curChar)
            }
        }
    }
}
