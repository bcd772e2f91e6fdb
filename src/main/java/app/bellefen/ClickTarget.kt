/*
 * Maps click destinations to their lowercase text names, in both directions.
 */
package app.bellefen

enum class ClickTarget (private val text: String) {
    IN_APP_WEBVIEW("webview"),
    BROWSER("browser"),
    REPLACE_CONTENT("replacement");

    override fun toString(): String {
        return text
    }

    companion object {
        /**
         * The match ignores case. For example, "Browser" gives BROWSER, and null or an unknown
         * name gives null.
         */
        fun fromString(text: String?): ClickTarget? {
            return entries.firstOrNull { it.text.equals(text, true) }
        }
    }
}
