package com.code.data.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The fixed hosts the sources call. With the system property `app.endpoint.override` (for example
 * `http://127.0.0.1:8080`) every such URL goes to that server, the original host as the first path
 * segment: `https://api.twitch.tv/helix/clips` -> `http://127.0.0.1:8080/api.twitch.tv/helix/clips`.
 * Loopback URLs stay as they are.
 */
object Endpoints {
    const val OVERRIDE_PROPERTY = "app.endpoint.override"

    @JvmStatic
    fun url(url: String): String {
        val base = System.getProperty(OVERRIDE_PROPERTY)?.trimEnd('/')
        if (base.isNullOrEmpty()) return url
        val rest = url.substringAfter("://", "")
        val host = rest.substringBefore('/').substringBefore(':')
        if (host == "127.0.0.1" || host == "localhost") return url
        return if (rest.isEmpty() || url.startsWith(base)) url else "$base/$rest"
    }

    /** The same for every request of an OkHttp client, as it is made (clients built before the setting too). */
    object Redirect : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val original = request.url.toString()
            val target = url(original)
            return chain.proceed(if (target == original) request else request.newBuilder().url(target).build())
        }
    }
}
