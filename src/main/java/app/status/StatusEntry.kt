/*
 * Pairs an optional id with a WorkManager work state, aliased EntryStatus.
 */
package app.status

import androidx.work.WorkInfo.State as EntryStatus

class StatusEntry(
    val id: String?,
    val status: EntryStatus
)
