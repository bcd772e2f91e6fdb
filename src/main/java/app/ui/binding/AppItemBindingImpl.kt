/*
 * Binds one App to an item row, putting its name, social context and description into three text
 * views and loading its image URL into an image view with Glide. A setter stores the app, sets a
 * dirty bit and asks for a rebind. executeBindings later reads and clears the bits under the
 * object's lock and pushes the values to the views. Bit 0x1 (app changed) and bit 0x2 (everything
 * invalidated) both lead to the same full refresh.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.adapters.TextViewBindingAdapter
import app.promotion.PromotionPlaceholders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.code.domain.app.model.App

class AppItemBindingImpl(
    component: DataBindingComponent, root: View,
    iconView: ImageView, descriptionText: TextView, subtitleText: TextView, nameText: TextView
) : AbstractAppBinding(component, root, iconView, descriptionText, subtitleText, nameText) {

    /**
     * Delegates to the base class's app property, so a value set here is the one executeBindings
     * reads back.
     */
    private var _app: App?
        get() = app
        set(value) {
            app = value
        }

    /** The mapper's call (it holds the component under its base type). */
    constructor(
        component: bindingbase.BindingComponent?, root: View,
        iconView: ImageView, descriptionText: TextView, subtitleText: TextView, nameText: TextView
    ) : this((component ?: androidx.databinding.DataBindingUtil.getDefaultComponent()) as DataBindingComponent,
        root, iconView, descriptionText, subtitleText, nameText)

    // 0x1: app changed, 0x2: everything invalidated
    var mDirtyFlags: Long = 0
    /**
     * Any set bit, 0x1 or 0x2, counts as pending, and executeBindings resets the field to zero.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Plain assignment drops a pending 0x1, which loses nothing because 0x2 alone already
            // makes the next pass refresh every view.
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    /**
     * Every variable id is taken as the app and the result is always true. A value that is not an
     * App throws on the cast, and a null one clears the row on the next pass.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        _app = variable as App?
        synchronized(this) { mDirtyFlags = mDirtyFlags or 0x1L }
        t()
        requestRebind()
        return true
    }

    override fun executeBindings() {
        val dirtyFlags: Long
        synchronized(this) {
            // Reading and clearing in one synchronized block means a setter running after this
            // point sets a fresh bit and causes a later pass, instead of its change being lost.
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val app = _app
        var name: String? = null
        var subtitle: String? = null
        var icon: String? = null
        var description: String? = null
        // Mask 0x3 covers both bits. With a null app the locals stay null, so the texts are set to
        // null and Glide receives a null model, rather than the views keeping old values.
        if (dirtyFlags and 0x3L != 0L && app != null) {
            name = app.name
            icon = app.imageUrl
            subtitle = app.socialContext
            description = app.description
        }
        if (dirtyFlags and 0x3L != 0L) {
            try {
                Glide.with(iconView).load(icon).J(PromotionPlaceholders.PLACEHOLDER)
                    .apply(RequestOptions().i()).into(iconView)
            } catch (e: Throwable) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
            }
            TextViewBindingAdapter.setText(descriptionText, description)
            TextViewBindingAdapter.setText(subtitleText, subtitle)
            TextViewBindingAdapter.setText(nameText, name)
        }
    }

    companion object {
        // View ids of the layout and their binding indexes
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // The layout's only extra id maps to binding index 5.
            sViewsWithIds.put(2131361961, 5)
        }
    }
}
