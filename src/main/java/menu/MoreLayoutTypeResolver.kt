package menu

import app.measurement2.LayoutTypeResolver

/** View type of a More-tab row: 1 for the apps row, 0 for the others. */
class MoreLayoutTypeResolver(private val defaultType: Int) : LayoutTypeResolver() {
    override fun resolveType(item: Any): Int =
        if ((item as? app.view.more.MoreAppItem)?.type == MoreItemType.APPS) 1 else defaultType
}
