package app.activity

/** The activity-lifecycle callbacks the app registers (the one class: app.playback.LifecycleDispatcher). */
typealias ActivityCallbacks = app.playback.LifecycleDispatcher
