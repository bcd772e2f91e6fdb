/*
 * Supplies objects through a javax.inject Provider, choosing what to build from kind and pulling
 * its inputs from the two wrapped providers. Kind 0 builds a PromotionDialog with its preferences
 * assigned, kind 1 a ResumeAdController, kind 2 an OkHttpClient, and the rest Retrofit services.
 * Every get() call constructs a new object.
 */
package app.promotion

import app.mirevel.ResumeAdController
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import api.InstagramService
import api.TwitchApiService
import api.TwitchOauthService
import com.code.data.net.Endpoints
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import okhttp3.OkHttpClient
import app.purchase.AdsEligibility

class ServiceProvider : Provider<Any> {

    private val kind: Int
    private val first: Provider<Any>
    private val second: Provider<Any>

    /**
     * The two-argument form always produces kind 0.
     */
    constructor(first: Provider<Any>, second: Provider<Any>) {
        this.kind = 0
        this.first = first
        this.second = second
    }

    /**
     * owner is accepted but not stored.
     */
    constructor(
        owner: Any?,
        first: Provider<Any>,
        second: Provider<Any>,
        kind: Int
    ) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    override fun get(): Any {
        // Any kind above 4, or below 0, falls through to the Twitch API service.
        return when (kind) {
            0 -> {
                // preferences is assigned right after construction, which meets PromotionDialog's
                // lateinit requirement before showPromotion can run.
                PromotionDialog(first.get() as AdsEligibility).also {
                    it.preferences = second.get() as SharedPreferences
                }
            }
            1 -> {
                ResumeAdController(first.get() as Application, second.get() as AdsEligibility)
            }
            2 -> {
                val context = first.get() as Context
                // Cookies persist across runs through SharedPrefsCookiePersistor, and the disk
                // cache in cacheDir is 10 × 1024 × 1024 = 10,485,760 bytes.
                OkHttpClient.Builder()
                    .cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context)))
                    .addInterceptor(Endpoints.Redirect)
                    .cache(okhttp3.Cache(context.cacheDir, 10L * 1024 * 1024)).apply {
                        // Reads may wait 30 seconds, while connecting gives up after 5.
                        readTimeout(30L, TimeUnit.SECONDS)
                        connectTimeout(5L, TimeUnit.SECONDS)
                    }.build()
            }
            3 -> createService("https://www.instagram.com/", InstagramService::class.java)
            4 -> createService("https://id.twitch.tv/", TwitchOauthService::class.java)
            else -> createService("https://api.twitch.tv/", TwitchApiService::class.java)
        }
    }

    /**
     * first must supply an OkHttpClient and second a Gson here; the base URL passes through
     * Endpoints.url, and the RxJava3 adapter lets service methods return Rx types.
     */
    private fun <T> createService(baseUrl: String, service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(Endpoints.url(baseUrl))
            .client(first.get() as OkHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(second.get() as Gson))
            .build()
            .create(service)
}
