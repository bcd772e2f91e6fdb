package app.holder

/** Formats a duration in milliseconds (= app.format.TimeFormatter.formatDuration). */
object TimeFormatter {
    @JvmStatic
    fun format(millis: Long): String = app.format.TimeFormatter.formatDuration(millis)
}
