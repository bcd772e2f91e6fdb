package app.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable

/**
 * Asks for a runtime permission: emits true when it is granted (or not needed on this Android
 * version); otherwise starts the system request and emits false, so the user acts again after it.
 */
class PermissionRequester(private val kind: Int) {
    var activity: FragmentActivity? = null

    fun request(permission: String): Observable<Boolean> {
        val host = activity ?: return Observable.just(false)
        val notNeeded = permission == "android.permission.WRITE_EXTERNAL_STORAGE" && Build.VERSION.SDK_INT >= 29
        if (notNeeded || ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true)
        }
        ActivityCompat.requestPermissions(host, arrayOf(permission), REQUEST_CODE)
        return Observable.just(false)
    }

    companion object {
        const val REQUEST_CODE = 4201
    }
}
