package list

/** The list framework's empty view (= app.view.EmptyView). */
typealias EmptyView = app.view.EmptyView

/** The list framework's refresh view (= app.view.RefreshLayout2). */
typealias RefreshLayout2 = app.view.RefreshLayout2
