package app.task

/** The running jobs of a use case; `remove(task)` cancels one. */
typealias TaskContainer = io.reactivex.rxjava3.disposables.CompositeDisposable
