/*
 * Lazily builds one shared DownloadManager and hands the same instance to every later caller. The
 * first call stores the application context and gives the manager an OkHttp client with persistent
 * cookies, a ReferrerInterceptor and a HostVerifier that reads the manager's own host settings. It
 * then runs loadPersisted and requireEngine, in that order, on the calling thread and starts
 * initialize on the manager's scope.
 */
package com.code.app.downloader.manager

import android.content.Context
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import interceptor.ReferrerInterceptor
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

object ClientProvider {

    private var client: DownloadManager? = null

    fun getDownloadManager(context: Context): DownloadManager {
        if (client == null) {
            val client = DownloadManager()
            client.context = context.applicationContext

            val cookieCache = SetCookieCache()
            val persistor = SharedPrefsCookiePersistor(context)

            // The jar loads the persisted cookies into the cache
            val cookieJar = PersistentCookieJar(cookieCache, persistor)

            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.cookieJar(cookieJar)
            okHttpClientBuilder.addInterceptor(ReferrerInterceptor(context, 2))
            okHttpClientBuilder.hostnameVerifier(HostVerifier(client))
            client.okHttpClient = okHttpClientBuilder.build()
            client.loadPersisted()
            client.requireEngine()

            // initialize runs asynchronously, so the manager is returned before it finishes.
            client.scope.launch {
                client.initialize()
            }

            this.client = client
        }

        return this.client!!
    }
}
