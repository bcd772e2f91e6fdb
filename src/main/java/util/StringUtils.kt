package util

object StringUtils {
    /** True when [host] is [pattern] or one of its subdomains (case ignored). */
    fun hostMatches(pattern: String, host: String): Boolean =
        host.equals(pattern, true) || host.endsWith(".$pattern", true)
}
