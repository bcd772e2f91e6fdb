package menu

/** A More-tab row (the one class: app.view.more.MoreAppItem). */
typealias MoreMenuItem = app.view.more.MoreAppItem

enum class MoreItemType { MENU, APPS }
