/*
 * Answers connectivity questions through ConnectivityManager and turns strings into MD5 hex. Each
 * transport check first tests the active network's capabilities, then falls back to the deprecated
 * NetworkInfo when that test fails. isNetworkConnected combines a general internet check with the
 * Wi-Fi, cellular and Ethernet checks, and reports false only when every one of them fails.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    // Any active network with the internet capability counts, whatever its transport. Specific
    // transports are tried only when this check and the legacy connected flag both fail.
    val hasInternet =
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    if (!hasInternet &&
        (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) &&
        !isWifiConnected()
    ) {
        // Check for a cellular connection.
        val cellularManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellularCapabilities =
            cellularManager.getNetworkCapabilities(cellularManager.activeNetwork)
        val cellularHasInternet =
            cellularCapabilities != null &&
                cellularCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Cellular needs both the cellular transport and the internet capability. Failing that,
        // the legacy info must be connected or connecting and report TYPE_MOBILE.
        var isCellularConnected = cellularCapabilities != null && cellularCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_CELLULAR,
        ) && cellularHasInternet
        if (!isCellularConnected) {
            val cellularNetworkInfo = cellularManager.activeNetworkInfo
            isCellularConnected = cellularNetworkInfo != null && cellularNetworkInfo.isConnectedOrConnecting &&
                    cellularNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
        }
        // Ethernet is the last check. This is the only place that returns false, and it is reached
        // only after every earlier check failed.
        if (!isCellularConnected && !isEthernetConnected()) {
            return false
        }
    }
    return true
}

fun Context.isEthernetConnected(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    val hasInternet =
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Both capability tests must hold. Otherwise the legacy info decides, and a null active
    // network info gives false.
    val isEthernetConnected = capabilities != null && capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_ETHERNET,
    ) && hasInternet
    if (!isEthernetConnected) {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting &&
                activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
    }
    return isEthernetConnected
}

/** Returns `true` if [uri] has the `content` scheme and the `media` authority. */
fun Context.isWifiConnected(): Boolean {
    // Follows the same pattern as the Ethernet check, using TRANSPORT_WIFI and TYPE_WIFI. In the
    // fallback, connecting counts as connected.
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    val hasInternet =
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    val isWifiConnected = capabilities != null && capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_WIFI,
    ) && hasInternet
    if (!isWifiConnected) {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting &&
                activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
    }
    return isWifiConnected
}

fun md5Hex(value: String): String {
    var messageDigest: MessageDigest? = null
    try {
        // If the platform lacks MD5, the function returns an empty string instead of throwing.
        messageDigest = MessageDigest.getInstance("MD5")
    } catch (e: NoSuchAlgorithmException) {
        return ""
    }
    // Kotlin's toByteArray encodes as UTF-8, so the hash is taken over the UTF-8 bytes of value.
    messageDigest!!.update(value.toByteArray())
    val digest = messageDigest.digest()
    val builder = StringBuilder()
    for (b: Byte in digest) {
        // Masking with 0xFF maps a negative byte into 0..255. For example, -1 becomes 255 and
        // prints ff, not ffffffff.
        val hexString = StringBuilder(Integer.toHexString(b.toInt() and 0xFF))
        // Single-digit values are left-padded, so 10 gives a and then 0a. Each byte yields exactly
        // two characters, and a 16-byte digest yields 32.
        while (hexString.length < 2) {
            hexString.insert(0, "0")
        }
        builder.append(hexString)
    }
    return builder.toString()
}
