package core

/** A screen with a navigation drawer. */
interface NavigationHost {
    fun toggleNavigationDrawer()
}
