package com.code.app.view.binding

import androidx.databinding.DataBindingComponent
import app.utils.DataBindingUtils

/** The component MainActivity installs as the default: it hands the bindings their adapters. */
class DefaultDataBindingComponent : DataBindingComponent {
    override fun getDataBindingUtils(): DataBindingUtils = DataBindingUtils
}
