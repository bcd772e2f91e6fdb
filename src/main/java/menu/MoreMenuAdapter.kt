package menu

/** The More tab's list: rows bound through their data-binding layouts (list_item_more...), nothing added. */
typealias MoreMenuAdapter = adapter.SimpleListAdapter
