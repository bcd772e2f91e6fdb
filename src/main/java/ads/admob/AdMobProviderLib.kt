// The User Messaging Platform (consent) SDK internals that AdMobProvider had inlined: the
// consent-info update and the consent-form load. AdMobProvider now calls the public UMP API of the
// stand-in instead; this file stays out of the build (out.txt).
package ads.admob

import app.holder.PagingHelper
import app.bridge.DispatchWrapper
import com.quatera.lib.AdProvider
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.code.app.view.main.MainActivity
import com.google.android.exoplayer2.source.hls.n_2
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.api.internal.f0_2
import com.google.android.gms.internal.consent_sdk.I_2
import com.google.android.gms.internal.consent_sdk.M
import com.google.android.gms.internal.consent_sdk.N_2
import com.google.android.gms.internal.consent_sdk.b_2
import com.google.android.gms.internal.consent_sdk.c_2
import com.google.android.gms.internal.consent_sdk.e_2
import com.google.android.gms.internal.consent_sdk.i_2
import com.google.android.gms.internal.consent_sdk.j
import com.google.android.gms.internal.consent_sdk.k_2
import android.app.Activity
import android.content.Context
import android.os.Looper
import consentdebug.DebugSettingsBuilder
import consentparams.ParametersBuilder
import consentrequest.Listener
import consentsettings.ConsentDebugSettings
import formloader.ConsentFormLoader
import mobileads.RequestConfiguration
import scheduler.TaskScheduler
import app.measurement2.DeferredTask2
import java.util.concurrent.Executor

/**
 * Holds the consent state and requests. Only requestConsentInfoUpdate writes consentInformation,
 * and showConsentForm never reads it.
 */
internal class AdMobProviderLib(private val provider: AdMobProvider) {
  /**
   * Stays null until requestConsentInfoUpdate has run. It is null again whenever the lookup in
   * that method yields nothing.
   */
  var consentInformation: N_2? = null

  /**
   * Builds the debug settings and request parameters, then looks up the consent information for
   * this activity. When the lookup finds something, the update task is queued on the component's
   * executor, with a ConsentCallback for success and a handler of kind 8 for failure. When it
   * finds nothing, no request is made.
   */
  fun requestConsentInfoUpdate(context: Activity) {
    val debugSettingsBuilder = DebugSettingsBuilder(context, 1)
    (debugSettingsBuilder.testDeviceHashedIds as ArrayList<String>).add("3A5F7C64653DF67C2354642407D29B39")
    (debugSettingsBuilder.testDeviceHashedIds as ArrayList<String>).add("8A19315974E96F7888EF61E4EA5184F6")
    val debugSettings = debugSettingsBuilder.build()
    val parametersBuilder = ParametersBuilder()
    parametersBuilder.debugSettings = debugSettings
    // This Listener instance only carries the debug settings into the update task. The cast on the
    // next line throws if the builder holds some other type.
    val requestParameters = Listener()
    requestParameters.debugSettings = parametersBuilder.debugSettings as ConsentDebugSettings
    // Stored before the null check, so a null result also overwrites any earlier value.
    val info = (b_2.a(context).I as I_2).zza() as N_2?
    consentInformation = info
    if (info != null) {
      val activity: Activity = context
      val onSuccess = ConsentCallback(this, context)
      val onFailure = com.google.gson.internal.b_2(8)
      // e is written while holding the lock on info.d, so code that locks the same object sees the
      // change.
      synchronized(info.d) {
        info.e = true
      }
      val component = info.b
      // Request the consent info update on the consent executor.
      val updateTask = DeferredTask2(component, activity, requestParameters, onSuccess, onFailure, 5)
      (component.E as Executor).execute(updateTask)
      return
    }
  }

  /**
   * Must run on the main thread. If no form can be built, it reports an error value built from
   * code 3 to the handler of kind 9 and returns without throwing. Otherwise it builds the loader
   * and scheduler, installs them into actualResultHandler, and starts them with the success and
   * failure handlers.
   */
  fun showConsentForm(context: Activity) {
    val consentCallback = ConsentCallback(this, context)
    val formUnavailableHandler = com.google.gson.internal.b_2(9)
    val formProvider = (b_2.a(context).G as I_2).zza() as j
    // The thread check comes after the handlers and formProvider have been created. A call from a
    // background thread therefore still does that lookup before it throws.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw IllegalStateException("Method must be call on main thread.")
    }
    val consentForm = formProvider.c.get() as k_2?
    if (consentForm == null) {
      formUnavailableHandler.a(M(3, "No available form can be built.").a())
      return
    }
    val formComponent = formProvider.a.zza() as c_2
    val component = formComponent.a
    val executorWrapper = component.e as DispatchWrapper
    // This one handler, built over the component's executor wrapper, is shared by the loader, the
    // success listener and the scheduler.
    val backgroundHandler = I_2.a(f0_2(executorWrapper))
    // Kind 28 is not special-cased in DispatchWrapper.zza, so this handler's zza() returns the
    // consentForm itself.
    val otherExecutorHandler = DispatchWrapper(consentForm, 28)
    val actualResultHandler = n_2(3)
    val loaderExecutorWrapper = component.e as DispatchWrapper
    val loaderHandler = component.H as I_2
    val loaderSettings = component.J as e_2
    val mainExecutorHandler = component.E as I_2
    val consentInfoUpdateLoader = ConsentFormLoader(
      loaderExecutorWrapper,
      backgroundHandler,
      loaderHandler,
      loaderSettings,
      actualResultHandler,
      mainExecutorHandler,
    )
    val onConsentFormLoadSuccessListener = PagingHelper(16, backgroundHandler, consentInfoUpdateLoader, false)
    val formHandler = component.F as I_2
    val formLoadAndShowCommand = I_2.a(
      TaskScheduler(
        loaderExecutorWrapper,
        formHandler,
        backgroundHandler,
        mainExecutorHandler,
        otherExecutorHandler,
        onConsentFormLoadSuccessListener,
      ),
    )
    // e may be assigned only once per n_2. Here the object is created fresh a few lines up, so
    // this check guards against a value set elsewhere before installation.
    if ((actualResultHandler.e as I_2?) != null) {
      throw IllegalStateException()
    }
    actualResultHandler.e = formLoadAndShowCommand
    (actualResultHandler.zza() as i_2).a(consentCallback, formUnavailableHandler)
  }
}
