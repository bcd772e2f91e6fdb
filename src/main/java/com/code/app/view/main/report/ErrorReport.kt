package com.code.app.view.main.report

/** The error reporter (= ReportManager). */
typealias ErrorReport = ReportManager
