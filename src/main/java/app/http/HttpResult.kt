/*
 * Holds a status code, an optional body, an error and retry hints.
 */
package app.http

class HttpResult(
    val statusCode: Int,
    val payload: String?,
    val throwable: Throwable? = null,
    val retryAfterSeconds: Int? = null,
    val retryLimit: Int? = null
) {
    /**
     * True only for 200, 201, 202 and 304.
     */
    val isSuccess: Boolean
        get() = statusCode == 200 || statusCode == 202 || statusCode == 304 || statusCode == 201
}
