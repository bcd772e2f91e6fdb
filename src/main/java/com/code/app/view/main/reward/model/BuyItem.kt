/*
 * Describes a purchasable ads-free period with a day count and a gem price, and turns them into
 * localized strings, including the projected end date computed by Reward.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import com.code.app.R

data class BuyItem(val id: String, val title: String, val days: Int, val value: Float) {

    fun getTitleText(context: Context): String {
        return context.getString(R.string.buy_ads_free_title, days)
    }

    fun getAdditionalAdsFree(context: Context): String {
        return context.getString(R.string.buy_ads_free_additional, days)
    }

    fun getDeductionGems(context: Context): String {
        // Prefixes the formatted price from getGems with a minus sign to show it as a deduction.
        return "-" + getGems(context)
    }

    fun getGems(context: Context): String {
        // toInt truncates the price, so a value of 49.9 is shown as 49.
        return context.getString(R.string.buy_ads_free_value, value.toInt())
    }

    fun getAdditionalAdsFreeEnd(context: Context, reward: Reward): String {
        return context.getString(
            R.string.buy_ads_free_end_title,
            reward.calculateAdsAdditionalEndDate(days)
        )
    }
}
