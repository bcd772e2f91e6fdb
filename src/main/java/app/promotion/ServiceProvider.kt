package app.promotion

import app.mirevel.ResumeAdController
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import api.InstagramService
import api.TwitchApiService
import api.TwitchOauthService
import calladapter.RxCallAdapterFactory
import com.google.android.gms.internal.ads.Uc
import com.google.gson.Gson
import cookie.PreferencesCookieJar
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import okhttp3.OkHttpClient
import app.purchase.AdsEligibility

/**
 * A single Provider class serves several bindings, and kind selects what get() builds. Every get()
 * resolves first and second again and builds a new object.
 */
class ServiceProvider : Provider<Any> {

    private val kind: Int
    private val first: Provider<Any>
    private val second: Provider<Any>

    /**
     * This constructor always yields kind 0.
     */
    constructor(first: Provider<Any>, second: Provider<Any>) {
        this.kind = 0
        this.first = first
        this.second = second
    }

    /**
     * owner is accepted but not stored or used.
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

    /**
     * Each branch casts what the providers return. A provider of the wrong type throws
     * ClassCastException here.
     */
    override fun get(): Any {
        return when (kind) {
            0 -> {
                PromotionDialog(first.get() as AdsEligibility).also {
                    it.preferences = second.get() as SharedPreferences
                }
            }
            1 -> {
                ResumeAdController(first.get() as Application, second.get() as AdsEligibility)
            }
            2 -> {
                val context = first.get() as Context
                OkHttpClient.Builder()
                    .cookieJar(PreferencesCookieJar(second.get() as SharedPreferences))
                    .cache(okhttp3.g_2(context.cacheDir)).apply {
                        b(30L, TimeUnit.SECONDS)
                        a(5L, TimeUnit.SECONDS)
                    }.build()
            }
            // Kinds 3 to 5 share the same setup and differ only in base URL and service interface.
            // first must yield an OkHttpClient and second a Gson.
            3 -> {
                val builder = Uc(14)
                builder.b("https://www.instagram.com/")
                builder.e = first.get() as OkHttpClient
                (builder.G as ArrayList<Any>).add(RxCallAdapterFactory(0))
                (builder.F as ArrayList<Any>).add(ob.a_2(second.get() as Gson))
                builder.d().g(InstagramService::class.java)
            }
            4 -> {
                val builder = Uc(14)
                builder.b("https://id.twitch.tv/")
                builder.e = first.get() as OkHttpClient
                (builder.G as ArrayList<Any>).add(RxCallAdapterFactory(0))
                (builder.F as ArrayList<Any>).add(ob.a_2(second.get() as Gson))
                builder.d().g(TwitchOauthService::class.java)
            }
            else -> {
                val builder = Uc(14)
                builder.b("https://api.twitch.tv/")
                builder.e = first.get() as OkHttpClient
                (builder.G as ArrayList<Any>).add(RxCallAdapterFactory(0))
                (builder.F as ArrayList<Any>).add(ob.a_2(second.get() as Gson))
                builder.d().g(TwitchApiService::class.java)
            }
        }
    }
}
