/*
 * Declares two Retrofit services. One posts form-encoded credentials to get an app token. The
 * other reads clips and videos by id, sending that token and a client id as headers. Each call
 * returns an RxJava Flowable, so no request is sent until something subscribes.
 */
package api

import com.code.data.model.twitch.TwitchToken
import com.code.data.model.twitch.TwitchVideoResponse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Twitch OAuth app token, client_credentials grant (base https://id.twitch.tv/). */
interface TwitchOauthService {
    /**
     * All four fields go form-encoded in the body; grant type and scope come from the caller, so
     * none are fixed here.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun requestToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
    ): Flowable<TwitchToken>

    /**
     * Same path, fields and result type as requestToken; only the method name differs.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun requestTokenKc(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
    ): Flowable<TwitchToken>
}

/** Twitch clips and videos by id (base https://api.twitch.tv/). */
interface TwitchApiService {
    /**
     * The Authorization value is sent as given, so any scheme prefix must already be part of it.
     */
    @GET("helix/clips")
    fun fetchClip(@Query("id") id: String, @Header("Authorization") auth: String,
                  @Header("Client-ID") clientId: String, @Query("platform") platform: String): Flowable<TwitchVideoResponse>

    /**
     * Sends the same request as fetchClip under another name.
     */
    @GET("helix/clips")
    fun fetchClipKc(@Query("id") id: String, @Header("Authorization") auth: String,
                    @Header("Client-ID") clientId: String, @Query("platform") platform: String): Flowable<TwitchVideoResponse>

    /**
     * Takes the same headers and query parameters as the clip calls, on the videos path.
     */
    @GET("helix/videos")
    fun fetchVideo(@Query("id") id: String, @Header("Authorization") auth: String,
                   @Header("Client-ID") clientId: String, @Query("platform") platform: String): Flowable<TwitchVideoResponse>

    /**
     * Sends the same request as fetchVideo under another name.
     */
    @GET("helix/videos")
    fun fetchVideoKc(@Query("id") id: String, @Header("Authorization") auth: String,
                     @Header("Client-ID") clientId: String, @Query("platform") platform: String): Flowable<TwitchVideoResponse>
}
