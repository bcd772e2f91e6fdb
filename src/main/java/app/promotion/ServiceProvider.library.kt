/*
 * Builds one of four network objects chosen by kind. Kind 2 makes an OkHttpClient with a cookie
 * jar over shared preferences and a cache in the context's cache directory. Kinds 3 to 5 each take
 * an OkHttpClient from first and a Gson from second, and return a service interface for a fixed
 * base URL. What the two providers must supply depends on kind, so a mismatched pair fails with
 * ClassCastException at the cast.
 */
package app.promotion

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

/**
 * Library code moved out of ServiceProvider.get unchanged: kinds 2 to 5 as R8 left them (OkHttp
 * builder, Retrofit builder `Uc`, the app-side cookie jar and call adapter over R8 names). Out of the
 * build (tools/out.txt): ServiceProvider builds the same clients through the public OkHttp/Retrofit API.
 */
internal fun ServiceProvider.getLibraryInternals(kind: Int, first: Provider<Any>, second: Provider<Any>): Any {
        // Any kind other than 2, 3 or 4 reaches the else branch and yields the TwitchApiService,
        // so an unexpected kind is not rejected.
        return when (kind) {
            2 -> {
                // For kind 2, first must supply a Context and second the SharedPreferences behind
                // the cookie jar.
                val context = first.get() as Context
                OkHttpClient.Builder()
                    .cookieJar(PreferencesCookieJar(second.get() as SharedPreferences))
                    .cache(okhttp3.g_2(context.cacheDir)).apply {
                        b(30L, TimeUnit.SECONDS)
                        a(5L, TimeUnit.SECONDS)
                    }.build()
            }
            3 -> {
                val builder = Uc(14)
                builder.b("https://www.instagram.com/")
                builder.e = first.get() as OkHttpClient
                (builder.G as ArrayList<Any>).add(RxCallAdapterFactory(0))
                (builder.F as ArrayList<Any>).add(ob.a_2(second.get() as Gson))
                // The three service branches share one setup and differ only in base URL and
                // service interface.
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
