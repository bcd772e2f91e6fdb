package header

/** What a content dialog's header shows: the icon or the title. */
enum class HeaderStyle { HEADER_WITH_ICON, HEADER_WITH_TITLE }
