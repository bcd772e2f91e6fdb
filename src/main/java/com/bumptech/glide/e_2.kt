/*
 * Gives MediaUrlUtils members the short names the app calls them by. Each function of e_2 passes
 * its arguments unchanged to one MediaUrlUtils member and returns that member's result, so e_2
 * keeps no state and needs no call order. Most URL tests take the URL and a services string, while
 * x takes the URL alone.
 */
package com.bumptech.glide

import android.content.Context
import app.network.NetworkAwareUseCase
import com.bumptech.glide.MediaUrlUtils.Companion.getDiComponent
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector

/** The short (R8) names under which the app calls [MediaUrlUtils]. */
object e_2 {
    /**
     * selector may be null, and it is passed on as it is together with dataUtils.
     */
    @JvmStatic fun e(dataUtils: DataUtils, selector: ContentSelector?) = MediaUrlUtils.parseSelectorJson(dataUtils, selector)
    /**
     * h calls the getDiComponent extension, imported from the MediaUrlUtils companion, on the
     * given context.
     */
    @JvmStatic fun h(context: Context) = context.getDiComponent()
    @JvmStatic fun i(context: Context, url: String, interactors: HashMap<String, NetworkAwareUseCase>) = MediaUrlUtils.getInteractorForUrl(context, url, interactors)
    @JvmStatic fun j(dp: Int) = MediaUrlUtils.dpToPx(dp)
    @JvmStatic fun k(context: Context, config: AppConfig, url: String) = MediaUrlUtils.findSelectorForUrl(context, config, url)
    /**
     * From m to C, each function passes url and then services to one MediaUrlUtils URL test and
     * returns its Boolean-style result unchanged.
     */
    @JvmStatic fun m(url: String, services: String) = MediaUrlUtils.isBooyahUrl(url, services)
    @JvmStatic fun n(url: String, services: String) = MediaUrlUtils.isFacebookUrl(url, services)
    @JvmStatic fun o(url: String, services: String) = MediaUrlUtils.isImgurUrl(url, services)
    @JvmStatic fun p(url: String, services: String) = MediaUrlUtils.isInstagramUrl(url, services)
    @JvmStatic fun q(url: String, services: String) = MediaUrlUtils.isKickUrl(url, services)
    @JvmStatic fun r(url: String, services: String) = MediaUrlUtils.isNimoTvUrl(url, services)
    @JvmStatic fun s(url: String, services: String) = MediaUrlUtils.isOmletUrl(url, services)
    @JvmStatic fun t(url: String, services: String) = MediaUrlUtils.isPinterestUrl(url, services)
    @JvmStatic fun u(url: String, services: String) = MediaUrlUtils.isRedditUrl(url, services)
    @JvmStatic fun w(url: String, services: String) = MediaUrlUtils.isSnackVideoUrl(url, services)
    @JvmStatic fun x(url: String) = MediaUrlUtils.isGenericUrl(url)
    @JvmStatic fun y(url: String, services: String) = MediaUrlUtils.isTikTokUrl(url, services)
    @JvmStatic fun z(url: String, services: String) = MediaUrlUtils.isTrillerUrl(url, services)
    @JvmStatic fun A(url: String, services: String) = MediaUrlUtils.isTumblrUrl(url, services)
    @JvmStatic fun B(url: String, services: String) = MediaUrlUtils.isTwitchUrl(url, services)
    @JvmStatic fun C(url: String, services: String) = MediaUrlUtils.isTwitterUrl(url, services)
}
