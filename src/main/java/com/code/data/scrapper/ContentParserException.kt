/*
 * An exception for content parsing failures that carries a string error code, either one of the
 * companion constants or a caller-supplied value; the no-argument constructor uses the general
 * code.
 */
package com.code.data.scrapper

class ContentParserException : Exception {
    constructor() : super() {
        errorCode = ERROR_CODE_GENERAL
    }

    constructor(msg: String, code: String) : super(msg) {
        errorCode = code
    }

    /**
     * The error code is private and only set by the constructors, so it is not readable from
     * outside this class.
     */
    private val errorCode: String

    companion object {
        const val ERROR_CODE_GENERAL = "ERROR_GENERAL"
        const val ERROR_STREAM_URL_NOT_FOUND = "ERROR_STREAM_NOT_FOUND"
        const val ERROR_STREAM_DELETED = "ERROR_STREAM_DELETED"
        const val ERROR_STREAM_PROCESSING = "ERROR_STREAM_PROCESSING"
    }
}
