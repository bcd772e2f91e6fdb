package com.code.data.net

/**
 * Stand-in: the app's Twitch client id and secret (Base64, plain and "KC" flavour) are not part of
 * the source. Empty values: the token and API requests go out without them.
 */
object TwitchAPI {
    const val cid = ""
    const val sid = ""
    const val cidKC = ""
    const val sidKC = ""
}
