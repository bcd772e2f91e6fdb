package com.code.app.view.main

/** A startup step of the main screen (the one class: MainStartupAction). */
typealias MainActivityAction = MainStartupAction
