package app.list

/** The activity with the navigation drawer (= MainActivity). */
typealias DrawerHost = com.code.app.view.main.MainActivity
