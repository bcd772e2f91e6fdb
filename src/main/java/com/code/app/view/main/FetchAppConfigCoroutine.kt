/*
 * Subscribes to app config updates and refreshes ad views for each config the listener receives.
 */
package com.code.app.view.main

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

suspend fun MainActivity.fetchAppConfig() {
    appConfigManager.get().AddListener {
        lifecycleScope.launch {
            refreshAdViews(it)
        }
    }
}
