package app.status

import state.EntryStatus

/**
 * Pairs an entry status with an id that may be null.
 */
class StatusEntry(
    val id: String?,
    val status: EntryStatus
)
