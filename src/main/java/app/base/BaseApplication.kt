/*
 * At startup the application builds its component from fresh helpers and injects its own members
 * into it; a() hands out androidInjector.
 */
package app.base

import android.app.Application
import app.compat2.CompatHelper
import app.injection.AppComponent
import app.intent2.IntentHelper
import com.code.app.MainApplication
import e5.D_2
import fa.c_2
import io.reactivex.rxjava3.internal.operators.observable.a_2

/** Builds the app's component and injects the application before its own onCreate runs. */
abstract class BaseApplication : Application(), c_2 {

    lateinit var androidInjector: D_2

    override fun a(): D_2 = androidInjector

    override fun onCreate() {
        super.onCreate()
        // Only a MainApplication subclass passes this cast; any other subclass throws
        // ClassCastException.
        val app = this as MainApplication
        app.diComp = AppComponent(CompatHelper(), IntentHelper(0), a_2(), app)
        app.diComp.injectMembers(app)
    }
}
