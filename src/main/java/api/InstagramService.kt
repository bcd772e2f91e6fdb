/*
 * Declares the Retrofit call that fetches a post's data by its short code as an RxJava Flowable,
 * sending a User-Agent the caller supplies.
 */
package api

import com.code.data.model.instagram.InstagramGraphQl
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** Instagram post info by short code (base https://www.instagram.com/). */
interface InstagramService {
    @GET("p/{shortCode}/")
    fun fetchInstagram(
        @Path("shortCode") shortCode: String,
        @Query("__a") a: Int,
        @Header("User-Agent") userAgent: String,
    ): Flowable<InstagramGraphQl>
}
