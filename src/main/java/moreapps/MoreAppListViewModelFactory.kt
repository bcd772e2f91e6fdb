/*
 * Builds a new MoreAppListViewModel on each get call; nothing is cached or shared between calls.
 */
package moreapps

import com.code.app.view.more.apps.MoreAppListViewModel
import javax.inject.Provider

object MoreAppListViewModelFactory : Provider<MoreAppListViewModel> {
    override fun get() = MoreAppListViewModel()
}
