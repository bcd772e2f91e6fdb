package tasks

import android.view.View

/** A request to refresh the download summary. */
class RefreshTask

/** A confirmation sheet's button action. */
typealias TaskCallback = (View) -> Unit

/** The sheet's header restyle 30 ms after showing (= app.runner.DispatchRunnable kind 6). */
typealias ViewRunnable = app.runner.DispatchRunnable
