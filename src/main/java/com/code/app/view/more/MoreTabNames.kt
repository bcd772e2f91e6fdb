package com.code.app.view.more

import androidx.lifecycle.MutableLiveData
import com.limurse.iap.BillingService
import com.limurse.iap.IapConnector
import android.app.Activity

// The short (R8) names under which the More tab calls the billing connector and LiveData.

internal fun IapConnector.a(): BillingService = billingService

internal fun BillingService.d(productId: String?): Boolean = isProductReady(productId)

internal fun BillingService.e(activity: Activity, productId: String?, type: String) = purchase(activity, productId, type)

internal fun <T> MutableLiveData<T>.h(value: T) {
    this.value = value
}
