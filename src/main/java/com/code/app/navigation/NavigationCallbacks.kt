package com.code.app.navigation

/** What a navigation to another screen reports back; kind 17 is the More tab's. */
class NavigationCallbacks(val kind: Int)
