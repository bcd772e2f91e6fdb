// Stand-in for PersistentCookieJar's persistor (not served here): cookies as Set-Cookie strings in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { value ->
        val (url, header) = (value as? String)?.split('\n', limit = 2)?.takeIf { it.size == 2 } ?: return@mapNotNull null
        Cookie.parse(url.toHttpUrl(), header)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        // The library persists serialized cookies; this stub stores an https URL line, then the
        // cookie's header text.
        for (c in cookies) editor.putString(SetCookieCache.key(c), "https://${c.domain}${c.path}\n$c")
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (c in cookies) editor.remove(SetCookieCache.key(c))
        editor.apply()
    }
}
