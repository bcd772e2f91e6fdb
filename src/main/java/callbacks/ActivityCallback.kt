package callbacks

import app.holder.PagingHelper

/** The list's paging helper for an activity (= app.holder.PagingHelper); kind and flag pick nothing more. */
fun ActivityCallback(kind: Int, activity: Any?, flag: Boolean): PagingHelper = PagingHelper(activity)
