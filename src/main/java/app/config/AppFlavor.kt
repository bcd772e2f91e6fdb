package app.config

/** The build flavor the Twitch session runs as. */
class AppFlavor(val name: String = "android")
