package com.quatera.lib

/**
 * Runs the queued actions in insertion order, then empties the queue.
 */
internal fun AdManager.flushPendingActions() {
	// Run the actions queued while the manager was not ready
	for (action in pendingActions) {
		action.invoke()
	}
	pendingActions.clear()
}
