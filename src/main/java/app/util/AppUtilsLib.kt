// Library internals that R8 merged into app/util/AppUtils.kt (androidx PermissionChecker, Kotlin
// enumEntries, OkHttp TlsVersion, AppCompat drawables, CallbackToFutureAdapter, Glide MediaStoreUtil,
// ExoPlayer TTML, GMS measurement, GMA jsonToBundle/clearStorage). Nothing of the app calls them;
// kept out of the build (/work/tools/out.txt).
package app.util

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.preference.PreferenceManager
import android.text.TextUtils

import com.google.android.gms.internal.ads.C7_2
import com.google.android.gms.internal.ads.Dr
import com.google.android.gms.internal.ads.It
import com.google.android.gms.internal.ads.Jt
import com.google.android.gms.internal.ads.Kt
import com.google.android.gms.internal.ads.fu
import com.google.android.gms.internal.measurement.i_2
import com.google.android.gms.internal.measurement.k_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.r_2

import compat.ContextDrawables
import drawables.DrawableLoader
import enums.EnumEntryList
import flags.FlagStore
import logging.Logger
import permission.PackageNameResolver
import runtime.AdsRuntime
import script.Evaluator
import script.Scope
import themes.ThemedContext
import v4.TextStyle
import validation.ArgumentChecks

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Cleared once the themed drawable loader turns out to be unavailable. */
@JvmField @Volatile var useThemedDrawables = true

/**
 * Checks [permission] for the current process and, when it maps to an app op, that app op too.
 *
 * @return 0 if granted, -1 if the permission is denied, -2 if the app op is denied.
 */
fun checkOpPermission(context: Context, permission: String): Int {

    // The pid and uid are this process's own, so the permission and app-op checks below are made
    // for the current process rather than for a binder caller.
    val pid = Process.myPid()
    val uid = Process.myUid()
    var packageName = context.packageName
    // A runtime permission denial returns -1 before any app op is looked at, so AppOpsManager is
    // never touched in that case.
    if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    } else {
        // permissionToOp gives null for a permission that has no app op; then the runtime grant
        // alone decides and 0 is returned below.
        var op = AppOpsManager.permissionToOp(permission)
        if (op != null) {
            // With no package name on the context, the first package registered for the uid takes
            // its place; a uid with no packages counts as denied (-1).
            if (packageName == null) {
                val packagesForUid = context.packageManager.getPackagesForUid(uid)
                if (packagesForUid == null || packagesForUid.size <= 0) {
                    return PackageManager.PERMISSION_DENIED
                }
                packageName = packagesForUid[0]
            }

            // When the uid and package match this process, API 29 and above use checkOpNoThrow,
            // which only reads the mode; every other path uses noteProxyOpNoThrow, which notes the
            // op as used.
            val mode = if (Process.myUid() == uid && context.packageName == packageName) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                    // Two checks must both give MODE_ALLOWED: first the binder calling uid with
                    // packageName, then this uid with the op package name from
                    // PackageNameResolver. A missing AppOpsManager counts as MODE_IGNORED.
                    var mode =
                        appOpsManager?.checkOpNoThrow(op, Binder.getCallingUid(), packageName)
                            ?: AppOpsManager.MODE_IGNORED
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        mode = appOpsManager?.checkOpNoThrow(
                            op, uid,
                            PackageNameResolver.getOpPackageName(context),
                        ) ?: AppOpsManager.MODE_IGNORED
                    }
                    mode
                } else {
                    // Below API 29 the service is required; the !! throws if getSystemService
                    // returns null.
                    context.getSystemService(AppOpsManager::class.java)!!
                        .noteProxyOpNoThrow(op, packageName)
                }
            } else {
                context.getSystemService(AppOpsManager::class.java)!!
                    .noteProxyOpNoThrow(op, packageName)
            }

            // Any mode other than MODE_ALLOWED (ignored, errored or default) maps to -2, which
            // keeps an app-op denial apart from the -1 runtime denial.
            return when (mode) {
                AppOpsManager.MODE_ALLOWED -> PackageManager.PERMISSION_GRANTED
                // Denied by the app op.
                else -> -2
            }
        } else {
            return PackageManager.PERMISSION_GRANTED
        }
    }
}

/**
 * Passes the enum constants straight to EnumEntryList, with no sorting or filtering here.
 */
fun enumEntries(entries: Array<out Enum<*>>): EnumEntryList {
    return EnumEntryList(entries)
}

/**
 * Maps a JSSE protocol name to OkHttp's TlsVersion. The match is exact and case-sensitive, so
 * "tlsv1.2" or "TLSv1.0" throws IllegalArgumentException.
 */
fun tlsVersionFromJavaName(javaName: String): okhttp3.TlsVersion {
    return when (javaName) {
        "TLSv1.3" -> okhttp3.TlsVersion.TLS_1_3
        "TLSv1.2" -> okhttp3.TlsVersion.TLS_1_2
        "TLSv1.1" -> okhttp3.TlsVersion.TLS_1_1
        "TLSv1" -> okhttp3.TlsVersion.TLS_1_0
        "SSLv3" -> okhttp3.TlsVersion.SSL_3_0
        else -> throw IllegalArgumentException("Unexpected TLS version: $javaName")
    }
}

/**
 * Loads a drawable from [packageContext], trying the themed loader first and falling back to
 * the plain resources.
 *
 * @param context Context of the caller, compared with [packageContext] when loading fails.
 * @param packageContext Context whose resources hold the drawable.
 * @param resourceId Drawable resource ID to load.
 * @param theme Theme to apply, or `null` to use the theme of [packageContext] in the fallback.
 */
fun getDrawableCompat(context: Context, packageContext: Context, resourceId: Int, theme: Resources.Theme?): Drawable? {
    try {
        // useThemedDrawables is a process-wide switch. After the themed path has thrown
        // NoClassDefFoundError once, every later call skips it and loads from the resources
        // directly.
        if (useThemedDrawables) {
            return loadDrawableWithTheme(packageContext, resourceId, theme)
        }
    } catch (e: NoClassDefFoundError) {
        // The loader class is missing at runtime, so the flag is turned off and control falls
        // through to the resources load below.
        useThemedDrawables = false
    } catch (e: IllegalStateException) {
        // An IllegalStateException is rethrown when the drawable comes from the caller's own
        // package. For another package the drawable is loaded through ContextDrawables instead.
        if (context.packageName == packageContext.packageName) {
            throw e
        }
        return ContextDrawables.getDrawable(packageContext, resourceId)
    } catch (e: Resources.NotFoundException) {
        // Fall back to loading from the resources below.
    }

    // A null theme falls back to packageContext's own theme, so theme attributes in the drawable
    // still resolve.
    val realTheme = theme ?: packageContext.getTheme()
    return packageContext.resources.getDrawable(resourceId, realTheme)
}

/**
 * Joins a new completer and a new future, then lets the resolver attach to the completer. Field a
 * starts as the resolver's class and is replaced by any non-null value that attachCompleter
 * returns. An exception thrown while attaching is handed to future.e.k instead of leaving this
 * call.
 */
fun toListenableFuture(resolver: androidx.concurrent.futures.j): androidx.concurrent.futures.l_2 {
    val completer = androidx.concurrent.futures.i_2()
    completer.c = androidx.concurrent.futures.o_2()
    val future = androidx.concurrent.futures.l_2(completer)
    // Both links are set before attachCompleter runs, so the resolver receives a completer that is
    // already joined to the future returned here.
    completer.b = future
    completer.a = resolver.javaClass
    try {
        resolver.attachCompleter(completer)?.let {
            completer.a = it
        }
    } catch (ex: Exception) {
        future.e.k(ex)
    }
    return future
}

fun isMediaStoreUri(uri: Uri?): Boolean {
    return uri != null && "content" == uri.getScheme() && "media" == uri.getAuthority()
}

/**
 * With a theme, the drawable loads through a ThemedContext that wraps the context and takes on the
 * theme's resource configuration. With null, the context goes to DrawableLoader unchanged.
 */
fun loadDrawableWithTheme(context: Context, resourceId: Int, theme: Resources.Theme?): Drawable? {
    var context = context
    if (theme != null) {
        val themedContext = ThemedContext(context, theme)
        themedContext.applyConfiguration(theme.resources.configuration)
        context = themedContext
    }

    return DrawableLoader.load(context, resourceId)
}


/**
 * With no base style, a single name returns the map's own instance (possibly null), several names
 * merge into a fresh TextStyle, and a null or empty list returns null. With a base style, each
 * named style is merged into it in order. Example: style null with list ["a","b"] gives
 * TextStyle() merged with map["a"] and then with map["b"].
 */
fun mergeInto(style: TextStyle?, list: Array<String>?, map: Map<String, TextStyle?>): TextStyle? {
    var result = style
    if (result == null) {
        if (list == null) return null

        if (list.size == 1) {
            result = map.get(list[0])
        } else if (list.size > 1) {
            result = TextStyle()
            for (str: String in list) {
                result.merge(map.get(str))
            }
        }
    } else if (list != null && list.size == 1) {
        result.merge(map.get(list[0]))
    } else if (list != null && list.size > 1) {
        for (str: String in list) {
            result.merge(map.get(str))
        }
    }
    return result
}

/**
 * When obj.z(name) holds, the value from obj.c(name) must be an i_2, and its d(scope, args) result
 * is returned; any other value throws "is not a function". A name that fails obj.z and is not
 * hasOwnProperty throws "Object has no function".
 */
fun evaluateFunctionCall(
    obj: k_2,
    call: r_2,
    scope: Scope,
    args: ArrayList<o_2>,
): o_2 {
    val name = call.c
    if (obj.z(name)) {
        var function = obj.c(name)
        if (function is i_2) {
            function = function.d(scope, args)
        } else {
            throw IllegalArgumentException(
                name + " is not a function",
            )
        }
        return function
    } else if ("hasOwnProperty" == name) {
        ArgumentChecks.requireCount("hasOwnProperty", 1, args)
        return if (obj.z((scope.evaluator as Evaluator).evaluate(scope, args[0]).a())) {
            o_2.x
        } else {
            o_2.y
        }
    }
    throw IllegalArgumentException(
        "Object has no function $name",
    )
}

/**
 * Builds a bundle from a JSON array of entries, each naming a bundle key ("bk"), a shared
 * preference ("sk", optionally prefixed by "file/") and a value type.
 */
fun jsonToBundle(context: Context, json: String?): Bundle {
    // Null, empty and unparsable JSON all return the shared Bundle.EMPTY rather than a new bundle;
    // parse errors are logged.
    val jsonArray: JSONArray? = if (!TextUtils.isEmpty(json)) {
        try {
            JSONArray(json)
        } catch (e: JSONException) {
            Logger.e("JSON parsing error", e)
            null
        }
    } else {
        null
    }
    if (jsonArray == null) {
        return Bundle.EMPTY
    }

    val bundle = Bundle()
    for (i in 0 until jsonArray.length()) {
        val jsonObject: JSONObject = jsonArray.optJSONObject(i)
        val key = jsonObject.optString("bk")
        val sharedPreName = jsonObject.optString("sk")
        // An entry is skipped when bk or sk is empty, or when type is absent (defaults to -1) or
        // outside 0..2.
        val type = jsonObject.optInt("type", -1)

        if (TextUtils.isEmpty(key) ||
            TextUtils.isEmpty(sharedPreName) || type < 0 || type > 2
        ) {
            continue
        }

        val list =
            Dr.c(fu('/'))
                .g(sharedPreName)

        // A one-element list reads that key from the default shared preferences. A two-element
        // list reads the second element as a key in the preferences file named by the first. An
        // empty list or one with more than two elements skips the entry.
        val sharedPreValue: Any? = if (list.size > 2 || list.isEmpty()) {
            null
        } else if (list.size == 1) {
            PreferenceManager.getDefaultSharedPreferences(context).getAll()[list.get(0) as String]
        } else {
            context.getSharedPreferences(list.get(0) as String, Context.MODE_PRIVATE)
                .getAll()[list.get(1) as String]
        }

        // A preference that does not exist adds nothing, so the bundle only gets keys whose stored
        // value is present.
        if (sharedPreValue == null) {
            continue
        }

        // Type 0 accepts only String, type 1 accepts Int, Long or Float (each put with its own
        // type), and type 2 accepts only Boolean. A value of any other class is dropped. Example:
        // type 1 with a stored Long 5 becomes putLong(key, 5).
        when (type) {
            0 -> {
                if (sharedPreValue is String) {
                    bundle.putString(key, sharedPreValue)
                }
            }
            1 -> {
                if (sharedPreValue is Int) {
                    bundle.putInt(key, sharedPreValue)
                } else if (sharedPreValue is Long) {
                    bundle.putLong(key, sharedPreValue)
                } else if (sharedPreValue is Float) {
                    bundle.putFloat(key, sharedPreValue)
                }
            }
            2 -> {
                if (sharedPreValue is Boolean) {
                    bundle.putBoolean(key, sharedPreValue)
                }
            }
            else -> {}
        }
    }
    return bundle
}

/**
 * The offline database is deleted only when the FlagStore value is true and a context is given.
 * The two later steps each sit in their own try block, so an IOException in one is reported and
 * the next step still runs.
 */
fun clearStorageOnIdle(context: Context?) {
    // Delete the offline db.
    if (FlagStore.instance.reader.read(C7_2.s6) as Boolean && context != null) {
        context.deleteDatabase("OfflineUpload.db")
    }

    try {
        val cache = It.f(context)
        val fileHelper = Jt.g(context)
        val database = Kt.d(context)
        // The two calls are made in order, false then true, each in its own block synchronized on
        // the It class.
        synchronized(It::class.java) { cache.d(false) }
        synchronized(It::class.java) { cache.d(true) }

        fileHelper.h()
        database.k()
    } catch (e: IOException) {
        AdsRuntime.instance.errorReporter.report("clearStorageOnIdlessMode", e)
    }

    try {
        val scarSharedPreferences = context!!.getSharedPreferences("query_info_shared_prefs", 0)
        // commit() writes synchronously and returns false on failure. That result is turned into
        // an IOException so it goes to the same reporter as other failures.
        if (!scarSharedPreferences.edit().clear().commit()) {
            throw IOException("Failed to remove query_info_shared_prefs")
        }
    } catch (e: IOException) {
        AdsRuntime.instance.errorReporter.report("clearStorageOnIdlessMode_scar", e)
    }
}
