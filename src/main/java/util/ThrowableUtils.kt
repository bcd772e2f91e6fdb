package util

object ThrowableUtils {
    /** True when [error] or one of its causes is a [type]. */
    fun hasCause(error: Throwable, type: Class<out Throwable>): Boolean = findCause(error, type) != null

    /** The message of the first cause of [type] in [error]'s chain, or "". */
    fun findCauseMessage(error: Throwable, type: Class<out Throwable>): String = findCause(error, type)?.message ?: ""

    private fun findCause(error: Throwable, type: Class<out Throwable>): Throwable? =
        generateSequence(error) { it.cause.takeIf { c -> c !== it } }.firstOrNull { type.isInstance(it) }
}
