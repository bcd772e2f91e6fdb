package com.code.data.net

/**
 * The fixed hosts the sources call. With the system property `app.endpoint.override` (for example
 * `http://127.0.0.1:8080`) every such URL goes to that server, the original host as the first path
 * segment: `https://api.twitch.tv/helix/clips` -> `http://127.0.0.1:8080/api.twitch.tv/helix/clips`.
 */
object Endpoints {
    const val OVERRIDE_PROPERTY = "app.endpoint.override"

    @JvmStatic
    fun url(url: String): String {
        val base = System.getProperty(OVERRIDE_PROPERTY)?.trimEnd('/')
        if (base.isNullOrEmpty()) return url
        val rest = url.substringAfter("://", "")
        return if (rest.isEmpty() || url.startsWith(base)) url else "$base/$rest"
    }
}
