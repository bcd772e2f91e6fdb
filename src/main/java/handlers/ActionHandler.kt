package handlers

/** Handles the notification's custom actions; the player's notification has none of its own. */
class ActionHandler {
    fun onAction(action: String) {}
}
