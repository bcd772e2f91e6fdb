/*
 * Supplies the Cast framework's configuration, building it once and keeping it in c_2.a. The first
 * successful call checks Google Play services availability and builds notification actions with
 * two compact slots and an expanded-controls target. It wraps them in media receiver options,
 * stores a CastConfig and starts CastInitializer on a single-thread executor. When Play services
 * is unavailable or the check throws, nothing is stored and a default config with a null receiver
 * id is returned, so the next call tries the setup again.
 */
package com.code.app.mediaplayer

import android.content.Context
import androidx.datastore.preferences.protobuf.P_2
import cast.CastConfig
import cast.CastInitializer
import cast.OptionsSource
import cast.SessionProviderInfo
import castbase.LaunchConfig
import castmedia.ActionsBuilder
import castmedia.ReceiverOptions
import com.bumptech.glide.c_2
import com.google.android.gms.internal.cast.zzeq
import formatting.MessageFormatter
import logging.RxLogger
import playservices.PlayServicesAvailability
import playservices.PlayServicesVersion
import tasks.ThreadPools
import java.util.concurrent.Executors

class CastOptionsProvider : OptionsSource {

    override fun getCastOptions(context: Context): CastConfig {
        run {
            // Setup runs only while c_2.a is null; later calls return the stored value.
            if (c_2.a != null) return@run
            val activityName = ExpandedControlsActivity::class.java.name
            try {
                // Any result other than SUCCESS, or an exception, leaves the shared value unset
                // and falls through to the default config below.
                if (PlayServicesAvailability.instance.availabilityCode(
                        context, PlayServicesVersion.MINIMUM
                    ) != com.google.android.gms.common.ConnectionResult.SUCCESS
                ) {
                    return@run
                }
            } catch (e: Throwable) {
                RxLogger.report()
                return@run
            }

            val selectedIcons = arrayListOf(
                "com.google.android.gms.cast.framework.action.SKIP_PREV",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.STOP_CASTING",
            )
            // Positions in selectedIcons shown in the compact notification: 1 and 3 pick
            // TOGGLE_PLAYBACK and STOP_CASTING.
            val count = intArrayOf(1, 3)

            val builder = ActionsBuilder()
            val size = selectedIcons.size
            // Two compact slots need at least two actions; with four actions the check passes.
            if (2 > size) {
                throw IllegalArgumentException(
                    MessageFormatter.format(size, "Invalid number of compat actions: 2 > ", ".")
                )
            }
            // Each of the two indices must lie in [0, size); here 1 and 3 fit within [0, 3].
            for (i in 0 until 2) {
                val index = count[i]
                if (index < 0 || index >= size) {
                    throw IllegalArgumentException(
                        P_2.j(index, size - 1, "Index ", " in compatActionIndices out of range: [0, ", "]")
                    )
                }
            }
            builder.actions = java.util.ArrayList(selectedIcons)
            // copyOf(2) keeps exactly the two validated indices.
            builder.compactIndices = count.copyOf(2)
            builder.targetActivity = activityName
            val notificationActions = builder.build()
            ActionsBuilder().build()

            val wrapped = zzeq.zzb(
                ReceiverOptions(
                    "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                    activityName,
                    null,
                    notificationActions,
                    false,
                    true,
                ),
            )
            // If the wrapping call returns null, options without a target activity and with
            // default actions are used instead.
            val src = (if (wrapped != null) {
                wrapped.zza()
            } else {
                ReceiverOptions(
                    "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                    null,
                    null,
                    ActionsBuilder().build(),
                    false,
                    true,
                )
            }) as ReceiverOptions

            c_2.a = CastConfig(
                "CC1AD845",
                kotlin.collections.ArrayList(),
                true,
                LaunchConfig(),
                true,
                src,
                true,
                0.05000000074505806,
                false,
                false,
                false,
                kotlin.collections.ArrayList(),
                true,
                0,
                false,
            )

            // The executor is handed to CastInitializer; success is ignored and failure is
            // reported on ThreadPools.main.
            val executor = Executors.newSingleThreadExecutor()
            try {
                val task = CastInitializer.initialize(context.applicationContext, executor)
                val main = ThreadPools.main
                task.onSuccess(main) { }
                task.onFailure(main) { RxLogger.report() }
            } catch (e: Throwable) {
                RxLogger.report()
            }
        }
        // Returned when setup was skipped or failed; it is rebuilt on each such call and never
        // stored.
        return c_2.a ?: CastConfig(
            null,
            kotlin.collections.ArrayList(),
            false,
            LaunchConfig(),
            true,
            ReceiverOptions(
                "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                null,
                null,
                ActionsBuilder().build(),
                false,
                true,
            ),
            true,
            0.05000000074505806,
            false,
            false,
            false,
            kotlin.collections.ArrayList(),
            true,
            0,
            false,
        )
    }

    /**
     * Null registers no extra session providers.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProviderInfo>? {
        return null
    }
}
