package ads

/** The app-open ad controller (= app.mirevel.ResumeAdController). */
typealias AppOpenAdManager = app.mirevel.ResumeAdController
