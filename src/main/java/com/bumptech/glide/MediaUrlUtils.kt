/*
 * Routes a media url to one of a fixed set of services by testing it against per-service regular
 * expressions, then maps that service either to a ContentSelector from the app config or to a
 * NetworkAwareUseCase from a map the caller supplies. Each service check reads its pattern from
 * ContentSelectorCache.config at call time, and it only runs when the service name appears in the
 * include_services string resource, which getInteractorForUrl and findSelectorForUrl look up
 * first. Only findSelectorForUrl falls back to the config's generic patterns when no named service
 * matches. parseSelectorJson fills a selector's typed fields from its serialized ones, and two
 * small helpers convert dp to pixels and fetch the DI component from an Activity.
 */
package com.bumptech.glide

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import app.config.ContentSelectorCache
import app.injection.AppComponent
import app.network.NetworkAwareUseCase
import com.code.app.MainApplication
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.internal.operators.observable.h_2
import java.util.HashMap
import logging.RxLogger

/**
 * The app's URL routing: which service a link belongs to, its selector and its interactor. R8 had
 * merged library helpers into this class (callers use it as `e_2`); those are in
 * MediaUrlUtilsLib.kt, out of the build.
 */
class MediaUrlUtils {

    companion object {
        // Each service check requires the service to be listed in include_services and the url
        // to match the configured pattern, or the default one when none is configured.
        @JvmStatic
        fun isTumblrUrl(mediaUrl: String, includeServices: String): Boolean {
            // The config is read on every call, so each check sees whatever config the cache holds
            // at that moment.
            val config = ContentSelectorCache.config
            // contains is a substring test on the raw resource text, so a value such as
            // "tumblr,twitch" enables both checks, and an empty string enables none.
            if (includeServices.contains("tumblr")) {
                val patSupportUrl = config.tbls?.pat?.patSupportUrl ?: ".*(tumblr\\.com|/post/)+.*"
                // A new Regex is compiled on every call, and a configured pattern that is not
                // valid syntax makes this method throw PatternSyntaxException.
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isTwitchUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("twitch")) {
                val patSupportUrl = config.twchs?.pat?.patSupportUrl ?: ".*(twitch\\.tv)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isTwitterUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("twitter")) {
                // The check has the same shape as isTumblrUrl, and the default accepts any url
                // that contains twitter.com anywhere in it.
                val patSupportUrl = config.tws?.pat?.patSupportUrl ?: ".*(twitter\\.com)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun parseSelectorJson(commonUtils: DataUtils, selector: ContentSelector?) {
            // rlgnInfo is reassigned on every call. A null rlgnIf sets it to null, while a
            // non-null value is passed through h_2.m and then deserialized into a
            // RequireLoginInfo.
            selector?.rlgnInfo = selector?.rlgnIf?.let {
                commonUtils.deserialize(
                    h_2.m(it, null, null),
                    object : TypeToken<RequireLoginInfo?>() {}.type
                )
            }
            // Unlike rlgnInfo, pat is only replaced when patIf is non-empty. A null or empty patIf
            // therefore leaves any existing pat, and with it the service's patSupportUrl,
            // untouched. A null selector makes the whole method a no-op.
            if (!selector?.patIf.isNullOrEmpty() && selector != null) {
                selector.pat = selector.patIf?.let {
                    commonUtils.deserialize(
                        h_2.m(it, null, null),
                        object : TypeToken<ContentPattern?>() {}.type
                    )
                }
            }
        }

        @JvmStatic
        fun Context.getDiComponent(): AppComponent? {
            // The receiver must be an Activity for the cast to succeed. The result is null when
            // the application is not a MainApplication.
            return (((this as Activity).application) as? MainApplication)?.diComp
        }

        @JvmStatic
        fun getInteractorForUrl(
            context: Context,
            mediaUrl: String,
            interactors: HashMap<String, NetworkAwareUseCase>
        ): NetworkAwareUseCase? {
            // getIdentifier returns 0 when no such string resource exists. That case and any
            // thrown exception both end up as the empty string, which turns off every service
            // check below.
            val include_services = try {
                val resourceId = context.getResources().getIdentifier("include_services", "string", context.getPackageName())
                if (resourceId != 0) context.getString(resourceId) else null
            } catch (ex: Exception) {
                RxLogger.logError(ex)
                null
            } ?: "" // Default to empty string if include_services isn't found
            // The first matching check wins, so a url that fits several patterns goes to the
            // earliest service in this list. This order differs from the one in
            // findSelectorForUrl.
            val type: String? = when {
                isInstagramUrl(mediaUrl, include_services) -> "instagram"
                isTikTokUrl(mediaUrl, include_services) -> "tiktok"
                isPinterestUrl(mediaUrl, include_services) -> "pinterest"
                isFacebookUrl(mediaUrl, include_services) -> "facebook"
                isTwitterUrl(mediaUrl, include_services) -> "twitter"
                isTwitchUrl(mediaUrl, include_services) -> "twitch"
                isRedditUrl(mediaUrl, include_services) -> "reddit"
                isTumblrUrl(mediaUrl, include_services) -> "tumblr"
                isBooyahUrl(mediaUrl, include_services) -> "booyah"
                isNimoTvUrl(mediaUrl, include_services) -> "nimotv"
                isOmletUrl(mediaUrl, include_services) -> "omlet"
                isImgurUrl(mediaUrl, include_services) -> "imgur"
                isTrillerUrl(mediaUrl, include_services) -> "triller"
                isKickUrl(mediaUrl, include_services) -> "kick"
                isSnackVideoUrl(mediaUrl, include_services) -> "snackvideo"
                else -> null
            }
            // Yields null when no service matched and also when the map has no entry under the
            // type key. There is no generic fallback here.
            return if (type != null) interactors.get(type) else null
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            // Uses the system display density rather than the context's, and toInt truncates; e.g.
            // 3 dp at density 1.5 gives 4.5 and returns 4.
            return (dp * Resources.getSystem().displayMetrics.density).toInt() // Convert DP to pixels
        }

        @JvmStatic
        fun findSelectorForUrl(context: Context, config: AppConfig, url: String): ContentSelector? {

            // Same lookup as in getInteractorForUrl: a missing resource or a failed lookup gives
            // the empty string.
            val include_services = try {
                val resourceId = context.resources.getIdentifier(
                    "include_services", "string", context.packageName
                )
                if (resourceId != 0) context.getString(resourceId) else null
            } catch (ex: Exception) {
                RxLogger.logError(ex)
                null
            } ?: ""

            // Each check takes its pattern from ContentSelectorCache.config, but the selector
            // returned comes from the config argument. The two agree only when the caller passes
            // the cached config.
            return when {
                isInstagramUrl(url, include_services) ->
                    config.ins

                isFacebookUrl(url, include_services) ->
                    config.fbs

                isTikTokUrl(url, include_services) ->
                    config.tiks

                isPinterestUrl(url, include_services) ->
                    config.pis

                isTwitterUrl(url, include_services) ->
                    config.tws

                isTwitchUrl(url, include_services) ->
                    config.twchs

                isRedditUrl(url, include_services) ->
                    config.rits

                isTumblrUrl(url, include_services) ->
                    config.tbls

                isBooyahUrl(url, include_services) ->
                    config.bya

                isNimoTvUrl(url, include_services) ->
                    config.nimtv

                isOmletUrl(url, include_services) ->
                    config.oml

                isImgurUrl(url, include_services) ->
                    config.imgr

                isTrillerUrl(url, include_services) ->
                    config.trill

                isKickUrl(url, include_services) ->
                    config.kik

                isSnackVideoUrl(url, include_services) ->
                    config.snk

                // Generic rules are tried only after every named service has failed, and they
                // ignore include_services.
                isGenericUrl(url) -> {
                    // Scans genps again to return the first rule whose pattern matches. Rules with
                    // no pattern are skipped, and the rule comes from the cache, not from the
                    // config argument.
                    ContentSelectorCache.config.genps?.firstOrNull { rule ->
                        rule.pat?.patSupportUrl?.let { Regex(it).matches(url) } ?: false
                    }
                }

                else -> null
            }
        }

        @JvmStatic
        fun isBooyahUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("booyah")) {
                val patSupportUrl = config.bya?.pat?.patSupportUrl ?: ".*(booyah\\.live)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isFacebookUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("facebook")) {
                val patSupportUrl = config.fbs?.pat?.patSupportUrl ?: ".*(facebook\\.com|fb\\.watch)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isImgurUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("imgur")) {
                val patSupportUrl = config.imgr?.pat?.patSupportUrl ?: ".*(imgur\\.com)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isInstagramUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("instagram")) {
                // Instagram comes first in both routing chains, so a url matching both this
                // pattern and a later service's pattern is routed here.
                val patSupportUrl = config.ins?.pat?.patSupportUrl ?: ".*(instagram\\.com|instagr\\.am)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isKickUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            // Because contains is a substring test, any include_services text that holds "kick"
            // anywhere enables this check.
            if (includeServices.contains("kick")) {
                val patSupportUrl = config.kik?.pat?.patSupportUrl ?: ".*(kick\\.com)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isNimoTvUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("nimotv")) {
                // The default matches any url that contains nimo.tv, whatever the scheme,
                // subdomain or path.
                val patSupportUrl = config.nimtv?.pat?.patSupportUrl ?: ".*(nimo\\.tv)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isOmletUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("omlet")) {
                val patSupportUrl = config.oml?.pat?.patSupportUrl ?: ".*(omlet\\.gg)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isPinterestUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("pinterest")) {
                val patSupportUrl = config.pis?.pat?.patSupportUrl ?: ".*(pinterest\\.com|pin\\.it)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isRedditUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("reddit")) {
                val patSupportUrl = config.rits?.pat?.patSupportUrl ?: ".*(reddit\\.com|redd\\.it)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isSnackVideoUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("snackvideo")) {
                // The service key "snackvideo" has to appear in include_services as one word for
                // this check to run.
                val patSupportUrl = config.snk?.pat?.patSupportUrl ?: ".*(snackvideo\\.com)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        // Matches the url against the generic patterns of the current config.
        @JvmStatic
        fun isGenericUrl(mediaUrl: String): Boolean {
            val genps = ContentSelectorCache.config.genps
            // A null genps is treated as an empty list, so the result is false.
            for (selector in genps ?: emptyList()) {
                val patSupportUrl = selector.pat?.patSupportUrl
                // Entries with no patSupportUrl are skipped rather than given a default pattern.
                if (patSupportUrl != null && Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isTikTokUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("tiktok")) {
                // The default matches any url that contains tiktok.com, including subdomains such
                // as vm.tiktok.com.
                val patSupportUrl = config.tiks?.pat?.patSupportUrl ?: ".*(tiktok\\.com)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isTrillerUrl(mediaUrl: String, includeServices: String): Boolean {
            val config = ContentSelectorCache.config
            if (includeServices.contains("triller")) {
                // The default triller\.co also matches triller.com urls, since the trailing .*
                // absorbs the final m.
                val patSupportUrl = config.trill?.pat?.patSupportUrl ?: ".*(triller\\.co)+.*"
                if (Regex(patSupportUrl).matches(mediaUrl)) {
                    return true
                }
            }
            return false
        }
    }
}
