/*
 * Acts as a no-argument function: kind 0 returns the fragment's RewardProfileViewModel from its
 * factory, and any other kind runs bindData and returns Unit.
 */
package com.code.app.view.main.reward

import androidx.lifecycle.ViewModelProvider

class RewardProfileViewModelProvider(val fragment: RewardProfileFragment, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            ViewModelProvider(
                fragment.viewModelStore,
                fragment.vmFactory.get(),
                fragment.defaultViewModelCreationExtras
            )[RewardProfileViewModel::class.java]
        }
        else -> {
            fragment.bindData()
            Unit
        }
    }
}
