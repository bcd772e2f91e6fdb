package com.code.app.view.more

import app.list.ListViewModel

/** The More tab's rows; MoreTabFragment.refreshMenuItems posts them through reset. */
class MoreMenuViewModel : ListViewModel<MenuItem>() {
    override fun fetch() {}

    override fun reload() {}
}
