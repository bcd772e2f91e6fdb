/*
 * Produces a Flowable of Instagram content by one of two paths, chosen from the cached Instagram
 * selector. When the selector requires a webview login, the selector fields are copied into a
 * ContentParser and connectivity is checked. A WebViewScrapper is then driven through a
 * ScrapeSubscriber wrapped in Flowable.create, with results mapped, cancellation forwarded to the
 * scrapper and a retry policy applied. Otherwise a media short code is taken from the url and the
 * service API is called with a user agent chosen by the selector. The selector, parser, scrapper,
 * cancel flag and result reference are created fresh on every call, so separate requests share no
 * scrape state.
 */
package app.repository

import android.os.Build

import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector

import app.config.ContentSelectorCache
import app.bridge.DispatchWrapper
import app.network.errors.NetworkException
import com.code.data.model.webview.WebViewResult

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.observable.h_2

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import app.scrape.StringMapTypeTokenE2 as InstagramUrlConverterTypeToken
import app.scrape.StringListTypeTokenC as InstagramWatchResourcesTypeToken
import app.scrape.ScrapeDependencies
import app.scrape.ScrapeSubscriber
import app.scrape.ScrapperCancelTask
import app.util.isNetworkConnected
import logging.RxLogger
import org.reactivestreams.Publisher
import stream.ScrapeCallable

class InstagramContentSource(val dataStore: ScrapeDependencies) : ContentRepository {
    override fun fetchContent(url: String): Flowable<*> {
        val dataUtils = dataStore.dataUtils
        val context = dataStore.context
        val appConfig = ContentSelectorCache.config
        // With no Instagram entry in the cached config, a local selector is used instead: empty
        // parser, wr and cv, a built-in ws, ads off and useUAPC off.
        val instagramSelector = appConfig.ins ?: run {
            ContentSelector().apply {
                parser = ""
                ws = "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5zgGbZxw++PPCHzFdtxkZdPyLqexIbFaZhUCixHyA1n5aAALphrVIOKK5EQw77nYiWMLIJ4AtoVXIaGKId9vBTCpyUEyqnS0YmC3z1DCbasdlNOS5bz4rlWhuIUNwKDjWAQj5LJmVhrDXaRPk03BoTbUIVnyG8T/XuCBCwVOjWy1QoID9S1+OWlBwM3YxITrdZDKs5hS9dusw4xCXfXoyliscBJV86zSS9OZqOmEx210Drvmhy0zshZ1fB0na1wQ4HmeW+eyLTiTOqjexzgviDu7qVsTQpSkxzbcyTtG6CqUR6wW6rDvmATZYmvaIXGfFI6R8bgqfcX3KxxBphkUjUlZTgtsp22NgNnBocoG2ZuthN9TtGHgAJ0uEPIy5bKPy9VmHvRzsI8XBoYygCrurLqbopVUZOtyNeGRZIV1jCsP37axpMkvnHuE/5/fijIkF97Ozsrdykd+Ctjn8hFYwYMghRkSN64NIUJEXWMVkwQeROWePcYIES+2H4jyyB1TD30nr08+EaoEy3fb0rs7x6d+GpG2IacycNApdEUaAo1I789WWon9HWub5K/x8ee5Ue6FSUUocHt5++p70ysXoOzw0OP5eOzuWRoSPzYZjMzSUcKQGDzJgpu8xQFyIKeqqflbb+9Jru0l47Ocpm3dqNowZ2WO+MBUXcAbWU5/QCcealoSadF+tGdXFWeX5Wn6LyvGIl0Fv+MIjrsD/bIhbmZMD6cgg6BCakCqETa/1wZqLFrRrogMiC26/Jb+Ix8BZkw8Naci49+NDAeAHUiRUq+hASmgXAbHmtJ37dSksrxNtVucM/1c16aLyJ+3dhdmIJGdNnFyniolBjs5IEeOeuYIIZxlKDPwJPYa2BtA7OVfY5Y69NOUJ7N5HBsxovISLN53Br3ulB8vp3DgNlrhM0y3vqJaGAOreryb3XiwA7+I3hME/CsZUtjhGrSktxa25fDNRs8kUrc4mPRfDykxpYy8ISUnEiwJNPuAhZG8uLu1HKhndEcHyMRcXZtlo0wKDpTKecYQc7T2mCzSB4g07bO38fKRO0C66n6Y3fILxcr9QMNibyuDnEshBknhFlT6YsV8zT+wCWnMgCI8c2VPibXXviybna2RK/fZONbnfx3yKCqJXnVqvjkt9yryGfASYSIipd9dziF75a/pWv2iXVzAXxOBDFojwv0yYRMPCNLpUgbWaTshlRnc3HtCM/v569DXsDS5UHxNebAvJLAah9vrAdHdDqEfcFyM6r5KQ1B9kSVzPzIwOvBQ+tBHs+N4xdKBmLCG9jy+sW9TTk/K4RJrPELGoXHANNEjlkgN5IDXZdjKTES5Ge0VU7e9xdJdJMIi+5+F01uWoRoXrcoA3nqinkTc57dzQZzZzVhJeRA0wSq+C3CXbyj5Z4oP/IMIQMBDDDioJiE9dA578hTMHA168Oz8N3QliUEExWi6QUc0zo1CuIl+pB93trJnDCe3cH8k8oTRghs7zO4jEkbu12ifSXsboIIWr60hoj/86SaImZ7uIsuHh5VSCXsOrTlDdMf5RXHl7URqkS6+4L6MFtnwi0jXKvAcrquoZfFjX8V/gIvI/hlbsH3HH2zhcK9OaJGDh3RXegm8kgqu9R/son9utndTX0NR+1YD1Ra7bxTwzF3OPx2AztE72wbGHP50vdi4s1fgDSSqBuNwsgOXRoiuvXcoF69j4u72lll2XAsLJ/XpduZTYEtrNhnR0mVmQKehGL3Xh9IP2q5/y1I0sPeHrDcO6Tkn3bXvDlNcwqCEF7E5xKRhJC4faZWrFey6DhjtBRxRt8XPHzfoEstlnvttHEK4mdvLz0KoqQbPMXS1wzDWqukKzMGg3+0GrQKQgrUUFvoAE114BPwXo0junH6otxaYlbuKPg8oIE339nfWUXKO3tJQvUWqTkDkfVvOKMdCmEp2dYOWIz5ZeaAuc0Y4U/eCzKc2TtuQwUFrr/o5egnJ9LGgiqCYUgPW7qDjntcq2ZlpC/aYSR5bbr0wae4b5FvtqZJeqHb7Gu7LQgPLiSs/oSTCBAPbezdEMDj8zKXjsI9e6PWvH0JedrJcsqteulwIs8UfLXOlvtVTiFcQ3U3fibkTxAheo7Hf976Sc4oP1L8QPD294xm0n1fOefApQ/FU1HSkREQQ7e/+EQLyk1jzkZcw1a3GGP0pv2SL9fLWEDluncoXDiYhlc1BADZ1We5wINOCdJl5gX+8JGtpVtGpaEZV0i+5z9Dl115TBlxy+W2U7z5+hjbICnCIcLsNf6EsooyNSzE1lfqbglmKdSF8TmWAEhLvBDYlhyCTaXuo2FpfYeBkY5vCLYsKfMthdCiqTL6IKu0ITXS0ExYhcS6nykuAw8OOHmBKm66SpjfaOL72pZHTmO2IeEcwMO+coaIjJRyQ0pRxesbw+/eQHv2ZSczYc45C+8/w+ZAV7V8lHjunFjqE7t163JQj8JAFwASX1rZwpJz4qfdi/DJCThjbxRIMEO1K1zw/KcL6/LiaBRtlClpjHd3YdTqRmRjCZzDiQaqs/SH+OQEdP02OM4EYKjU6S8Rm4f+Se19DsGToEVP39cfe+R2TEbYAZkcYGj1jqjpAlGuAl4i2GpNxzB0j5JYrNl8vBqaYbmfmwc6SgqV8MJsyX2xRVlR0Vp7SP1ksLtBL/cVSWL/D5zTlTfFtV4UNo3ivMsqyStSGKD0+zvPg5Zo33fbFbBNpWnb0kMmj5i3qarWpgRrZnybEAF16UFzmNsAQNzm/upXLE7dMUsZ1nOB2sZbW9Hk9Yq3LMQID6ygLeXP5ObJJ9PvEPpOpRZ4/Hh6R4goMS//6y4yEMsM8iYeMqakWTH4fMMAYmAGv62cytNyix7PX+NqS9IxUAb47E9idpYl+l7ILmx27niZWDSe883C3Tjuf5dqQzdbpFabz/+d3ymaRPcLOnUO/yJAydAug9Y9DdiyYUdK20pfm77TRSr4KBXe8wtAtb/wR1EHJpZY41jl5fRlmKY7UX+5I3YXn2T4JLHjK6WyOyXHcBddfs8BAVDw8D0fermyskdW46F4J2kW85hg9wv2UUcgBSzROMTRqgV2rdv1aQD8q/V741mjYZRQHS2Eejjo8VuVFLCDpQQYbWWdjEoEjt/Q5hl/gw7Id+6uQgJ5FlYXGct09tRW2BMsQqTovULBqHINpx9XPcY8iqGYYM2qlbVajPoPG6a9LZB/4Z64YeXyL6oX4Ij/m4SsMMFD3x8oegPn6TwjkekWp8cuWYkgXS3px9yZLMxqr9/At5OElBK2CF97gA4Z76a/1kJ6b3/TrN6a1NNfO15vxQUVKc/RZXFXzj/GWVeKTA9JFxzfY+wlL+Xw+u3F7TX0XrX06VWrPy0+O/6zSMX63keynXugEDFan+z4RQuXuU4Meb2usyCY/0mR8SBSjr5JgkX9wyCP95rZt9we0ILjtxc24SO9eCju0uJkNL9dxifdPyRJNwCdWDMkcdhRtL1mKugpJSVOqRgv1dU7SRcxBNm+S012ykcRlhjjiQOVlxwOlnyBL1Kd544hK8+W0TT7bUMgytA5O9K+MyE+VMuxmexKf10zExm5q/kR5XxR0OaFv3svk7k7qiiIxSx7NmqKTAgRuxxIXOSUGHD89kQyyW7T6y0n8Ii63Ley4+FcbqOsuARCcAAic+4j2L/hJJFdQQ3dX6MTXYF1K+pZMGHsWrqHV5zH0xjD6zkHZtjgM2B+dEOUklQkho9+JItoWSBuNdHeSnC08Y7+RGnuVK0sXR+iN6MaEzEEqCdq6wQlXI7KruUJWfyRj215q9Rm2BFmCqzkSxamIAhOuFhlABpTYYrZ3lAmoPGfvy+P65GHiB2iPDst/ekuGCvMmROiF1wLQycyDK+gm9Ktey0Gifive/t5kkgZIf20s01Wx/4t7hDqEJVsxhn/QHIva0TrdFY4UbV/fN8wkJAiDhj2Z1h2xLcHSa8g8pIvJbmRc1rRKr3yyMgd/pFUh/eguuWQVA1h2R/GQ3nrvsnE49aW9abQV/UGP2RC5v6SWdvOGkYXhb/WPJBJrv7x7Y2xg6lP+mIXpYl2o56+sKcuw0mK/AroEqxwj5ixKO1g+esW22DLNl4mMZD4GMxrd6I+6bm63dqdRapOTNXFucFl5YUxvXJHnh+s80cn8StkIDui+z0AfX9fy9UqMxr45Lu5iGLXC+m1hQhDYr88Ta7JHTIp/G2/vJiZ544aDjdThZ+oHZQ5I32enW/bcbwDn9BYcen18BnWxIBmiKHehuBNn3EEa3In5gF3t3bdrLkVyH0XkDYCFpgkz+CEon0smTbN4WCO6x/OuAkH/mvkq7bbLGnQkkxMuDojR0Sm/bZTOXWaNqQZbD8Ksmr/VHlnSE1daaVFqXIOA6QTEYllV7+SHlkIEUHZTcMc7GNNo5FT6Vz5WNsOKL7+dmjBl+WIE+yDWMoUayuKVGGXkPyddGtreOSCbqTow+c6w=="
                wr = ""
                cv = ""
                allowAds = false
                useUAPC = false
            }
        }
        // Comparing with true sends a null rlgnInfo, or a null flag inside it, down the API path
        // rather than the webview path.
        return if (instagramSelector.rlgnInfo?.rqLgnDtaWw == true) { // webview login is required
            val parser = ContentParser().apply {
                script = h_2.m(instagramSelector.parser, null, null)
                webviewScript = h_2.m(instagramSelector.ws, null, null)
                // A null result from deserialize becomes an empty list here, and an empty map on
                // the next line, so the parser never holds null collections.
                watchResources = dataUtils.deserialize(h_2.m(instagramSelector.wr, null, null), InstagramWatchResourcesTypeToken().type) ?: ArrayList()
                urlConverter = dataUtils.deserialize(h_2.m(instagramSelector.cv, null, null), InstagramUrlConverterTypeToken().type) ?: HashMap()
                useUAPC = instagramSelector.useUAPC
                uapc = instagramSelector.uapc
                uamob = instagramSelector.uamob
                allowAds = instagramSelector.allowAds
                wsDelay = instagramSelector.wsDla
                wsjnDelay = instagramSelector.wsjnDla
                vidato = instagramSelector.vidato
            }
            // The check throws synchronously from fetchContent before any Flowable exists, so the
            // caller gets an exception instead of an onError signal.
            if (!context.isNetworkConnected()) {
                throw NetworkException("Network is not connected")
            }
            RxLogger.log(url)
            // The scrapper is given the watch resources from the parser, which means the
            // empty-list default above also applies to it.
            val clientWebpage = WebViewScrapper(parser.watchResources)
            // The cancel flag and the result reference are handed to the job and captured for the
            // life of this stream.
            val isCanceled = AtomicBoolean(false)
            // The result reference is never pre-seeded with a post id.
            val refWebViewResult = Ref.ObjectRef<WebViewResult?>()
            val job = ScrapeSubscriber(clientWebpage, dataStore, url, parser, refWebViewResult, isCanceled)
            // With LATEST backpressure, a slow downstream sees only the most recent pending
            // result, and earlier unconsumed ones are dropped.
            val source = Flowable.create(ScrapeCallable(job, 0), BackpressureStrategy.LATEST)
            // Every item the job emits is passed through a DispatchWrapper built around
            // webViewResultMapper before it reaches the subscriber.
            val mapped = source.map(DispatchWrapper(dataStore.webViewResultMapper, 16))
            // Cancelling downstream hands the scrapper to ScrapperCancelTask, so the webview work
            // is stopped along with the subscription.
            val guarded = mapped.doOnCancel(ScrapperCancelTask(clientWebpage, 2))
            // subscribeOn the main thread puts the Flowable.create callback, and with it the
            // WebView use, on the Android UI thread. retryWhen passes the error stream to a
            // DispatchWrapper over dataStore, and the Publisher it returns decides when to
            // resubscribe. Each resubscription runs the same job again with the same scrapper,
            // parser, cancel flag and result reference, because these were built once, above.
            return guarded.subscribeOn(AndroidSchedulers.mainThread()).retryWhen { DispatchWrapper(dataStore, 19).apply(it) as Publisher<*> }
        } else {
            // parse instagram url
            val pattern = ContentSelectorCache.config.instagramVideoPattern ?: ".*/(p|tv|reel)/([^/]+)[/\\?].*"
            // Group 2 holds the short code. Any failure along the chain, whether no match or a
            // missing group, leaves shortCode null and selects the error branch.
            val shortCode = Regex(pattern).find(url)?.groups?.get(2)?.value
            if (shortCode != null) {
                // useUAPC off selects the string resource formatted with the Android release,
                // device model and build display. useUAPC on selects a second resource used
                // without arguments.
                val userAgent = instagramSelector.let { if (!it.useUAPC) {
                        context.getString(2131952481, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY)
                    } else {
                        context.getString(2131952482)
                    } }
                val callable = dataStore.service.fetchInstagram(shortCode, 1, userAgent)
                // The service result is mapped with dataStore.mapper. Unlike the webview path,
                // this one adds no main-thread scheduling, cancel hook or retry.
                callable.map(dataStore.mapper::map)
            } else {
                // An unparseable url is passed to Flowable.error rather than thrown, unlike the network
                // check on the other path.
                Flowable.error<Any>(IllegalArgumentException("Could not parse Instagram media short code $url"))
            }
        }
    }
}
