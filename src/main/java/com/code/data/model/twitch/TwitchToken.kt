package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The token type comes back in whatever case it was received, except that "bearer" is always
 * returned as "Bearer".
 */
class TwitchToken {
    @SerializedName("access_token")
    var accessToken = ""

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    /**
     * This has no SerializedName, so Gson maps it by its field name and it stays 0 when absent.
     */
    var expiresAt: Long = 0

    @SerializedName("token_type")
    var tokenType = "bearer"

    /**
     * Returns the authorization tokenType which authorizes the user to access resources
     */
    val authorizationType: String
        get() = if (tokenType.lowercase(Locale.US) == "bearer") "Bearer" else tokenType
}
