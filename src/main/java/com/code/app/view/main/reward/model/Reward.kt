/*
 * Holds a gem balance and ads-free redemption times in epoch milliseconds, and derives the
 * remaining time, whether the period is still active and localized end-date strings. The period
 * ends at redeemedTime plus redeemedBonusTime, and each check compares that sum with the current
 * clock when it is called.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import com.code.app.R
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class Reward {
    var gems: Int = 0
    var firstUsedAt: Long = 0
    var lastEarningAt: Long = 0
    var redeemedTime: Long = 0
    var redeemedBonusTime: Long = 0
    var todayRewards: ArrayList<Long> = ArrayList()

    val endTime: Long
        get() {
            return redeemedTime + redeemedBonusTime
        }

    val remainTime: Long
        get() {
            val remain = redeemedTime + redeemedBonusTime - System.currentTimeMillis()
            // Clamped at zero so an expired period never gives a negative duration.
            return if (remain > 0) remain else 0
        }

    val adsFreeTo: String
        get() = getAdDisableEndDate(endTime)

    val isValidRedeemed: Boolean
        get() = (redeemedTime + redeemedBonusTime) >= System.currentTimeMillis()

    fun getTotalGems(context: Context): String {
        return context.getString(R.string.reward_total_earn_value, gems)
    }

    fun getAdsFreeEndTitle(context: Context): String {
        return when {
            endTime < System.currentTimeMillis() -> {
                context.getString(R.string.ads_free_end)
            }
            else -> {
                context.getString(R.string.ads_free_end_title, adsFreeTo)
            }
        }
    }

    private fun getAdDisableEndDate(time: Long): String {
        val date = Date(time)
        // Uses the device locale's medium date style, so the time of day is dropped.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
    }

    fun calculateAdsAdditionalEndDate(days: Int): String {
        val endTime = endTime
        // One day is 86,400,000 ms, so 3 days adds 259,200,000 ms.
        val additional = days * 86400000L

        // Once the period has lapsed, the extension starts from now instead of being added to an
        // end time in the past.
        if (endTime <= System.currentTimeMillis()) {
            return getAdDisableEndDate(System.currentTimeMillis() + additional)
        }

        return getAdDisableEndDate(endTime + additional)
    }
}
