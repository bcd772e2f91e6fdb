package com.code.app.view.more

/** A More-tab row (the one class: app.view.more.MoreAppItem). */
typealias MenuItem = app.view.more.MoreAppItem
