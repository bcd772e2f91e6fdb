package app.playback

/** A network request of the player for one stream address. */
class NetworkCall(val streamUri: String)
