package support

/** The default preferences' name (the one object: app.prefs.PreferenceNames). */
typealias PreferenceNames = app.prefs.PreferenceNames
