package app.view.more

import menu.MoreItemType

/**
 * One row of the More tab (also named MenuItem, MoreMenuItem): headlineId (a string id) names the
 * row and picks its click action; title replaces the headline text when set; note is the small
 * text at the end; type APPS makes it the row of other apps.
 */
class MoreAppItem(
    var title: String?,
    var subtitle: String?,
    val headlineId: Int,
    val iconId: Int
) {
    var note: String? = null
    var type: MoreItemType = MoreItemType.MENU
}
