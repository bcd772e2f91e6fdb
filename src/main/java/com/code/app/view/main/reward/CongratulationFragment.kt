/*
 * Shows a congratulations screen whose one action goes back to the previous screen.
 * createContentView inflates the layout and checks four child views in a fixed order. It keeps
 * only the button, in a SimpleBinding. setupViews then reads that button from the binding, so it
 * must run after createContentView. observeData and loadData do nothing.
 */
package com.code.app.view.main.reward

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.code.app.R
import com.code.app.view.base.BaseDataBindingFragment
import com.google.android.material.button.MaterialButton
import viewbinding.SimpleBinding

class CongratulationFragment : BaseDataBindingFragment<SimpleBinding>() {

    lateinit var binding: SimpleBinding

    override fun createContentView(): View {
        val view = layoutInflater.inflate(R.layout.fragment_congratulations, null, false)
        // Every required child view must be present, otherwise the id of the missing one is reported
        var missingId = R.id.got_it_btn
        // missingId is moved forward before each check, so a null result names exactly that view
        // in the exception. For example, a missing lottie_bottom leaves missingId at
        // R.id.lottie_bottom.
        val button = com.bumptech.glide.c_2.i(R.id.got_it_btn, view) as MaterialButton?
        if (button != null) {
            missingId = R.id.lottie_top
            if (com.bumptech.glide.c_2.i(R.id.lottie_top, view) as LottieAnimationView? != null) {
                missingId = R.id.lottie_bottom
                if (com.bumptech.glide.c_2.i(R.id.lottie_bottom, view) as LottieAnimationView? != null) {
                    missingId = R.id.tv_title
                    if (com.bumptech.glide.c_2.i(R.id.tv_title, view) as TextView? != null) {
                        // The cast requires the layout's root to be a ConstraintLayout. The two
                        // animations and the title are only checked for presence and are not
                        // stored.
                        val root = view as ConstraintLayout
                        val holder = SimpleBinding()
                        holder.primaryView = button
                        binding = holder
                        return root
                    }
                }
            }
        }
        // Reached only when one of the four checks fails. getResourceName turns the id into its
        // full package:type/name form for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun observeData() {
    }

    override fun loadData() {
    }

    /**
     * binding is lateinit, so this throws if createContentView has not already run.
     */
    override fun setupViews() {
        (binding.primaryView as MaterialButton).setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
