/*
 * Lists the config's apps, dropping each one ExcludeHelper reports as excluded for its excludes.
 * Reload sets the whole list, and the companion function is shared with the More tab's apps row.
 */
package com.code.app.view.more.apps

import android.content.Context
import app.config.ContentSelectorCache
import app.context.ContextHolder
import app.list.ListViewModel
import com.code.app.util.ExcludeHelper
import com.code.domain.app.model.App

/** The config's other apps, without those that one of their excluded packages hides. */
class MoreAppListViewModel : ListViewModel<App>() {
    /**
     * There is no paging; reload fills the list in one step.
     */
    override fun fetch() {}

    override fun reload() {
        data.value = visibleApps(ContextHolder.context)
    }

    companion object {
        /**
         * A missing apps list gives an empty list rather than null.
         */
        @JvmStatic
        fun visibleApps(context: Context): List<App> =
            ContentSelectorCache.config.apps.orEmpty().filter { !ExcludeHelper.isExcluded(context, it.excludes) }
    }
}
