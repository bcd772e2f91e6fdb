/*
 * Serves several unrelated roles from one object, chosen by what the caller stores in value and,
 * for construction and toString, by type. The constructor fills value with an XmlPullParserFactory
 * unless type is 5, and parse relies on that factory. The other roles need value replaced first:
 * createPermissionRequest needs a FragmentActivity, the timeline methods a List, the Retrofit
 * callbacks a CancellableContinuation, and toString with type 7 a ComponentName. Every method
 * casts value without checking, so a mismatch throws.
 */
package app.network

import android.Manifest
import android.content.ComponentName
import android.net.Uri
import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.assertions.Assertions
import app.parsing.StreamParser
import app.permissions.DangerousPermissions
import app.timeline.TaskRunner
import app.xml.XmlParseResult
import app.xml.XmlParser
import com.permissionx.guolindev.request.q
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.LinkedHashSet
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

/**
 * Library parts R8 had merged into MultiTypeHelper (PermissionX request builder, ExoPlayer
 * single-cue Subtitle and SmoothStreaming manifest parser, Retrofit await callback, a
 * ProviderMetadata toString). Nothing of the app calls them; kept out of the build.
 */
class MultiTypeHelperLib : TaskRunner, StreamParser, Callback<Any> {
    private val type: Int
    var value: Any? = null

    constructor(type: Int) {
        this.type = type
        // Type 5 leaves value null. Every other type builds the factory at once, and a failure is
        // rethrown as a RuntimeException, so construction itself fails.
        when (type) {
            5 -> { }
            else -> value = try {
                XmlPullParserFactory.newInstance()
            } catch (e: XmlPullParserException) {
                throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
            }
        }
    }

    /**
     * Yêu cầu quyền garnted.
     */
    fun createPermissionRequest(vararg permissions: String): q {

        // Splits the names into two sets by membership in DangerousPermissions.all, then may move
        // two special permissions to the normal set depending on the device and target SDK. The
        // sets drop duplicates, so a name asked for twice yields one entry.
        fun parsedPermissions(permissions: List<String>): Pair<Set<String>, Set<String>> {
            // 分组危险权限与普通权限
            val normalPermissions = mutableSetOf<String>()
            val dangerousPermissions = mutableSetOf<String>()
            val sdkVersion = Build.VERSION.SDK_INT
            // A null or non-activity value throws here, before any builder is made.
            val activity = (value as FragmentActivity)

            val targetSdkVersion = activity.applicationInfo.targetSdkVersion
            permissions.forEach { permission ->
                if (DangerousPermissions.all.contains(permission)) {
                    dangerousPermissions.add(permission)
                } else {
                    normalPermissions.add(permission)
                }
            }

            // Special permissions should be treated as normal permissions
            if (dangerousPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // Background location counts as normal only on API 29, or on API 30 when the app
                // targets below 30. For example, device 30 with target 29 moves it, while device
                // 30 with target 30 keeps it dangerous.
                if (sdkVersion == Build.VERSION_CODES.Q || (sdkVersion == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R)) {
                    dangerousPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    normalPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            }
            if (dangerousPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                // Notifications move only when both the device and the target SDK are 33 or
                // higher. Device 33 with target 32 leaves them in the dangerous set.
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    dangerousPermissions.remove(Manifest.permission.POST_NOTIFICATIONS)
                    normalPermissions.add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            return Pair(normalPermissions, dangerousPermissions)
        }

        // 分组危险权限与普通权限
        val (normalPermissions, dangerousPermissions) = parsedPermissions(permissions.toList())
        val activity = value as FragmentActivity?
        val builder = q()
        // Each collection field gets its own new empty set, so no two builders share state. The
        // activity and the two computed sets are assigned last.
        builder.b = -1
        builder.e = LinkedHashSet()
        builder.f = LinkedHashSet()
        builder.g = LinkedHashSet()
        builder.h = LinkedHashSet()
        LinkedHashSet<String>()
        builder.i = LinkedHashSet()
        builder.j = LinkedHashSet()
        builder.a = activity
        builder.c = normalPermissions
        builder.d = dangerousPermissions
        return builder
    }

    /**
     * The timeline holds one event at time 0. A negative time returns index 0, since the event
     * still lies ahead; any time from 0 on returns -1.
     */
    override fun nextEventIndex(time: Long): Int {
        return if (time >= 0) -1 else 0
    }

    override fun eventCount(): Int {
        return 1
    }

    /**
     * Before time 0 there are no entries. From 0 on, value is returned as the entry list, which is
     * null if value was never set.
     */
    override fun entriesAt(time: Long): List<*>? {
        return if (time >= 0) value as List<*>? else Collections.emptyList<Any>()
    }

    /**
     * Only index 0 exists, so any other index fails the argument check.
     */
    override fun eventTime(index: Int): Long {
        Assertions.checkArgument(index == 0)
        return 0L
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, inputStream: InputStream): Any {
        return try {
            // Each call takes a new parser from the factory in value. A null encoding lets the
            // parser detect it from the stream, and parse errors are rethrown wrapped with the
            // original as cause.
            val parser: XmlPullParser = (value as XmlPullParserFactory).newPullParser()
            parser.setInput(inputStream, null)
            XmlParser(uri.toString()).parse(parser) as XmlParseResult
        } catch (e: XmlPullParserException) {
            throw com.google.android.exoplayer2.n0_2.b(null, e)
        }
    }

    /**
     * Resumes the continuation in value once per call. A 2xx with a body resumes with that body. A
     * 2xx without one, such as a 204, fails with a KotlinNullPointerException naming the service
     * and method. Any other status fails with an HttpException.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        @Suppress("UNCHECKED_CAST")
        val continuation = value as CancellableContinuation<Any>
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                // The !! throws if the request carries no Invocation tag.
                val invocation = call.request().tag(Invocation::class.java)!!
                val service = invocation.service()
                val method = invocation.method()
                continuation.resumeWithException(
                    KotlinNullPointerException(
                        ("Response from "
                                + service.name
                                + '.'
                                + method.name
                                + " was null but response body type was declared as non-null")
                    )
                )
            } else {
                continuation.resume(body)
            }
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }

    /**
     * Transport errors reach the coroutine unchanged.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        @Suppress("UNCHECKED_CAST")
        val continuation = value as CancellableContinuation<Any>
        continuation.resumeWithException(t)
    }

    override fun toString(): String {
        // Only type 7 formats value as a ComponentName in short form; all other types use the
        // default Object string.
        return when (type) {
            7 -> {
                "ProviderMetadata{ componentName=${(value as ComponentName).flattenToShortString()} }"
            }
            else -> {
                super.toString()
            }
        }
    }

}

