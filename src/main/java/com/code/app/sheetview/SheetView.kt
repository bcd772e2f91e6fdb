package com.code.app.sheetview

import a2.f_2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.LayoutDirection
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.util.Locale

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.view.ContextThemeWrapper as AppCompatContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.work.impl.r_2

import com.bumptech.glide.Glide
import com.bumptech.glide.c_2
import com.code.app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import input.DialogKeyListener

import result.ResultPair

import sheet.ConfigChangeCallbacks
import sheet.DialogLifecycleObserver
import sheet.DismissListener
import sheet.PositiveClickListener
import sheet.RadioCheckListener
import sheet.ShowListener
import sheet.ViewClickListener

import tasks.ViewRunnable

/**
 * Sheet content view with helpers to add titles, texts, images, radio options and spaces.
 * Can be shown inside a bottom sheet dialog or an alert dialog.
 */
class SheetView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Ordered container that holds all added content views.
     */
    var contentContainer: ViewGroup? = null

    /** Subtitle message view */
    private var messageView: TextView? = null

    /** Header container */
    var headerContainer: ViewGroup? = null

    /** Footer container */
    private var footerContainer: ViewGroup? = null

    /**
     * Dialog hosting this view, created when shown.
     */
    private var dialog: AppCompatDialog? = null

    /**
     * Cleared in onDetachedFromWindow.
     */
    var pendingCallback: ((RadioButton, String) -> Unit)? = null

    // Callback to be executed when the dialog is dismissed
    var dismissListener: ((AppCompatDialog?, Boolean) -> Any?)? = null
    /**
     * Passed as the second argument to dismissListener by dismiss().
     */
    private var cancelled = false

    // Application used to register the configuration callbacks
    private var application: Application? = null

    /** Inflater reused for adding views */
    var inflater: LayoutInflater? = LayoutInflater.from(context)

    /** When TRUE the bottom sheet is laid out edge-to-edge when shown */
    var edgeToEdge: Boolean = true

    /**
     * When TRUE the bottom sheet opens expanded right away
     */
    var showImmediately: Boolean = true

    /**
     * Callbacks registered on the application while the sheet is shown
     */
    private var configCallbacks: ConfigChangeCallbacks? = ConfigChangeCallbacks(this)

    /**
     * Adds a clickable item with optional leading icon resource.
     */
    fun addTitleRes(
        @StringRes str: Int,
        icon: Int? = null,
        allCaps: Boolean = false,
        gravity: Int? = null,
        onClick: ((View) -> Unit)? = null
    ) = addItem(context.getString(str), icon, allCaps, gravity, onClick)

    /**
     * Adds a header row with a title.
     *
     * @param bottomDividerSpace Start padding of the header row, in dp.
     */
    fun addHeader(@StringRes str: Int, bottomDividerSpace: Float? = null) {
        val text = context.getString(str)
        val layoutInflater = inflater ?: return
        // Inflated against contentContainer without attaching, so the layout params match that
        // container. The row is added to it only after binding succeeds.
        val inflated = layoutInflater.inflate(R.layout.sheet_input_message, contentContainer, false)
        val root = inflated as LinearLayout

        // Bind views; a missing child view is a layout error
        var missingId = R.id.divider_line
        // Each lookup first updates missingId, so the exception at the end names the first
        // required child that was not found.
        if (c_2.i(R.id.divider_line, inflated) != null) {
            missingId = R.id.sheet_title
            val titleView = c_2.i(R.id.sheet_title, inflated) as TextView?
            if (titleView != null) {
                contentContainer?.addView(root)

                // The padding goes on the start edge: left in left-to-right locales, right in
                // right-to-left ones. A null value leaves the padding unchanged.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != LayoutDirection.RTL) {
                    bottomDividerSpace?.let { ds ->
                        root.setPadding(r_2.k(ds), root.paddingTop, root.paddingRight, root.paddingBottom)
                    }
                } else {
                    bottomDividerSpace?.let { ds ->
                        root.setPadding(root.paddingLeft, root.paddingTop, r_2.k(ds), root.paddingBottom)
                    }
                }

                text?.let { s ->
                    with(titleView) {
                        setText(s)
                        isAllCaps = true
                        // The end margin goes on the opposite side from the start padding above:
                        // right in left-to-right locales, left in right-to-left ones.
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != LayoutDirection.RTL) {
                            setPadding(
                                paddingLeft,
                                paddingTop,
                                resources.getDimensionPixelSize(R.dimen.sheet_title_end_margin),
                                paddingBottom
                            )
                        } else {
                            setPadding(
                                resources.getDimensionPixelSize(R.dimen.sheet_title_end_margin),
                                paddingTop,
                                paddingRight,
                                paddingBottom
                            )
                        }
                    }
                }

                // Only the title is hidden; the row and its divider stay in the container.
                if (text.isNullOrEmpty()) {
                    titleView.visibility = View.GONE
                }
                return
            }
        }
        // Reached only when one of the required child lookups returned null.
        throw NullPointerException("Missing required view with ID: " + inflated.resources.getResourceName(missingId))
    }

    /**
     * Sets the subtitle message from a string resource.
     */
    fun addSubtitleRes(@StringRes str: Int, allCaps: Boolean = false)
            = setSubtitle(context.getString(str), allCaps)


    /**
     * Shows the subtitle message.
     */
    fun setSubtitle(str: String?, allCaps: Boolean) {
        // Does nothing while messageView is unbound, for example in edit mode.
        messageView?.apply {
            visibility = View.VISIBLE
            text = str
            isAllCaps = allCaps
        }
    }

    /**
     * Adds an image to the content container.
     */
    fun addImage(
        @DrawableRes imageResId: Int
    ) {
        val imageView = inflater?.inflate(R.layout.sheet_add_image, contentContainer, false) as ImageView

        contentContainer?.addView(imageView)

        imageView.apply {
            scaleType = ImageView.ScaleType.FIT_START
            setImageResource(imageResId)
            requestLayout()
        }
    }

    /**
     * Adds text item to the sheet.
     *
     * @param res Text resource
     * @param allCaps Whether to apply textAllCaps
     */
    fun addTextRes(
        @StringRes res: Int,
        allCaps: Boolean = false,
        gravity: Int? = null,
        topSpace: Float? = null,
        bottomSpace: Float? = null,
        onClick: ((View) -> Unit)? = null
    ) {
        addText(context.getString(res), allCaps, gravity, topSpace, bottomSpace, onClick)
    }

    /**
     * Adds text item to the sheet.
     *
     * @param str Text content
     * @param allCaps Whether to apply textAllCaps
     * @param gravity Text alignment, unchanged when null
     */
    fun addText(
        str: String,
        allCaps: Boolean,
        gravity: Int?,
        topSpace: Float?,
        bottomSpace: Float?,
        onClick: ((View) -> Unit)?
    ) {
        val textView = inflater?.inflate(R.layout.sheet_add_text, contentContainer, false) as TextView

        // Set text content and styling
        textView.apply {
            text = str
            isAllCaps = allCaps
            setTextIsSelectable(false)

            // Set Gravity
            gravity?.let {
                this.gravity = it
            }

            // Each space replaces one side and reads the current values of the others, so setting
            // both top and bottom keeps both.
            topSpace?.let {
                setPadding(this.paddingLeft, r_2.k(it), this.paddingRight, this.paddingBottom)
            }

            bottomSpace?.let {
                setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, r_2.k(it))
            }

            // The ripple background is applied only when the text is clickable.
            onClick?.let { clickListener ->
                setOnClickListener(ViewClickListener(clickListener, this@SheetView, 1))

                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                setBackgroundResource(outValue.resourceId)
            }
        }

        contentContainer?.addView(textView)
    }

    fun addSpace(height: Float) {
        val spaceView = inflater?.inflate(R.layout.sheet_add_space, contentContainer, false)
        spaceView?.let {
            // A height of 0 keeps the height defined in the space layout.
            if (height != 0f) {
                val lp = it.layoutParams
                lp.height = r_2.k(height)
                it.layoutParams = lp
            }
            contentContainer?.addView(it)
        }
    }

    /**
     * Adds a clickable item to the sheet.
     *
     * @param icon Drawable resource id or any model Glide can load; hidden when null.
     */
    fun addItem(
        itemText: String,
        icon: Any?,
        allCaps: Boolean,
        gravity: Int?,
        onClick: ((View) -> Any?)?
    ) {
        val layoutInflater = inflater ?: return
        val itemView = layoutInflater.inflate(R.layout.sheet_add_item, contentContainer, false)

        // Bind views; a missing child view is a layout error
        var missingId = R.id.item_icon
        // As in addHeader, missingId names the first required child that was not found.
        val iconView = c_2.i(R.id.item_icon, itemView) as AppCompatImageView?
        if (iconView != null) {
            missingId = R.id.item_text
            val textView = c_2.i(R.id.item_text, itemView) as TextView?
            if (textView != null) {
                val view = itemView as LinearLayout
                textView.text = itemText
                textView.isAllCaps = allCaps
                gravity?.let { g -> textView.gravity = g }

                // Set on Click Listener
                view.setOnClickListener(ViewClickListener(onClick, this, 0))

                // Set Item Icon
                when {
                    // Only a nonzero Int is used as a drawable resource; any other non-null value,
                    // including 0, is handed to Glide, and null hides the icon.
                    icon is Int && icon != 0 -> iconView.setImageResource(icon)
                    icon != null -> {
                        iconView.imageTintList = null // Remove tint if custom image (like PNGs)
                        // The options are built once, stored in f_2.U and reused by every later
                        // item, so the lock below runs at most once per process.
                        if (f_2.U == null) {
                            val options = f_2().c() as f_2
                            if (options.P && !options.R) {
                                throw IllegalStateException("You cannot auto lock an already locked options object, try clone() first")
                            }
                            options.R = true
                            options.P = true
                            f_2.U = options
                        }
                        Glide.with(iconView).load(icon).apply(f_2.U!!).into(iconView)
                    }
                    else -> iconView.visibility = View.GONE
                }

                // Add the item view to the content container
                contentContainer?.addView(view)
                return
            }
        }
        throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
    }

    /**
     * Adds a radio option to the group with the given [tag], creating the group if needed.
     *
     * @param strResId Option text, also used as the option's view id.
     * @param tag A tag to group radio options together.
     * @param layoutType 0 stacks groups in the content container; other values place them
     * in a shared multi-group container (1 side by side, 3 in its second group container).
     */
    fun addRadioOption(@StringRes strResId: Int, checked: Boolean, tag: String, layoutType: Int = 0) {
        var groupContainer: ViewGroup? = contentContainer
        val str = context.getString(strResId)

        if (layoutType != 0) {
            // Create or find Parent Container for Multi layout Option
            var multiLayoutContainer = groupContainer?.findViewWithTag<ViewGroup>("radio_group_multi")
            // Only one multi-group container exists per sheet, and the layoutType of the first
            // call picks its layout (1 horizontal, any other nonzero value top-bottom). Later
            // calls reuse it whatever their layoutType.
            if (multiLayoutContainer == null) {
                val layoutRes = when (layoutType) {
                    1 -> R.layout.sheet_input_radio_horizontal
                    else -> R.layout.sheet_input_radio_top_bottom
                }
                multiLayoutContainer = inflater?.inflate(layoutRes, contentContainer, false) as ViewGroup
                multiLayoutContainer.id = View.generateViewId()
                multiLayoutContainer.tag = "radio_group_multi"
                contentContainer?.addView(multiLayoutContainer)
            }
            groupContainer = when (layoutType) {
                3 -> multiLayoutContainer.findViewById<View>(R.id.second_group_container) as ViewGroup
                else -> multiLayoutContainer
            }
        }

        // Create or find existing group
        var radioGroup: RadioGroup? = contentContainer?.findViewWithTag(tag)
        if (radioGroup == null) {
            radioGroup = inflater?.inflate(R.layout.sheet_input_radio_group, contentContainer, false) as RadioGroup
            radioGroup.id = View.generateViewId()
            radioGroup.tag = tag
            radioGroup.setOnCheckedChangeListener(RadioCheckListener(this@SheetView, tag))

            when (layoutType) {
                // Type 3 fills the second group container and type 1 takes half the row (weight
                // 0.5), so two type-1 groups sit side by side. Type 0 keeps the params from
                // inflation.
                3 -> radioGroup.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                1 -> radioGroup.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply { weight = 0.5F }
            }

            groupContainer?.addView(radioGroup)
        }

        // Inflate radio button
        val radio = inflater?.inflate(R.layout.sheet_input_radio_option, radioGroup, false) as RadioButton
        radio.apply {
            // The string resource id doubles as the view id, so the group's checked id equals it.
            // Two options with the same string in one group share an id.
            id = strResId
            text = str
            isChecked = checked
        }

        radioGroup.addView(radio)
    }

    /**
     * Safely dismiss the sheet and reset references.
     */
    fun dismiss() {
        // Manually trigger callback as OS dismiss might not fire in all cases
        dismissListener?.invoke(dialog, cancelled)

        // Do not proceed onCallback again
        dismissListener = null

        // Dismiss dialog
        dialog?.dismiss()
    }

    /**
     * Displays the sheet in a bottom sheet dialog using the current context.
     */
    fun show(onDismiss: ((AppCompatDialog?, Boolean) -> Any?)?) {
        // A finishing activity gets no dialog, and dismissListener keeps its previous value.
        if (context is Activity && (context as Activity).isFinishing) {
            return
        }

        // Kept so showing() can register the configuration callbacks and onDetachedFromWindow can
        // unregister them.
        application = (context as Activity).application
        dismissListener = onDismiss

        // Order matters: the content view must be set before the design_bottom_sheet lookup below,
        // and the edge-to-edge changes are applied after showing() has already called show().
        dialog = BottomSheetDialog(context, R.style.AppThemeBottomSheet).apply {
            dismissWithAnimation = true
            config(this)
            setContentView(this@SheetView)
            addDismissListener(this)
            showing(this)

            if (edgeToEdge) {
                window?.let { dialogWindow ->
                    val attributes = dialogWindow.attributes
                    // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen insets.
                    attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    dialogWindow.attributes = attributes
                    r_2.s(dialogWindow)
                    r_2.s(dialogWindow)
                }

                // Remove the padding of the sheet's parent so it can draw behind the system bars
                val bottomSheetView = findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheetView != null) {
                    (bottomSheetView.parent as? ViewGroup)?.apply {
                        setPadding(0, 0, 0, 0)
                        fitsSystemWindows = false
                    }
                }
            }
        }
    }

    /**
     * Sets the key listener of the dialog.
     */
    private fun config(bottomSheet: BottomSheetDialog) {
        bottomSheet.apply {
            setOnKeyListener(DialogKeyListener(bottomSheet, 1))
        }
    }

    /**
     * Observes the lifecycle of the activity hosting the dialog.
     */
    private fun addDismissListener(bottomSheet: BottomSheetDialog) {
        bottomSheet.apply {
            // Only one level of theme wrapper is unwrapped. Both wrapper types are checked because
            // the AppCompat wrapper does not extend android.view.ContextThemeWrapper.
            val activity = when (context) {
                is Activity -> context
                is AppCompatContextThemeWrapper -> (context as? AppCompatContextThemeWrapper)?.baseContext
                is ContextThemeWrapper -> (context as? ContextThemeWrapper)?.baseContext
                else -> context
            }

            val observer = DialogLifecycleObserver(activity, bottomSheet)
            // The observer is only registered when the unwrapped context is an AppCompatActivity.
            if (activity is AppCompatActivity) {
                activity.lifecycle.addObserver(observer)
            }
        }
    }

    /**
     * Sets the dismiss and show handling, then shows the dialog.
     */
    private fun showing(bottomSheet: BottomSheetDialog) {
        // Dismiss listener
        bottomSheet.setOnDismissListener(DismissListener(this, 0))
        bottomSheet.setOnCancelListener { cancelled = true }
        bottomSheet.setCancelable(cancelable)
        bottomSheet.setCanceledOnTouchOutside(canceledOnTouchOutside)

        // With showImmediately false the state is left to ShowListener after showing; otherwise it
        // is set to expanded before show().
        if (!showImmediately) {
            bottomSheet.setOnShowListener(ShowListener(this, bottomSheet))
        } else {
            bottomSheet.behavior.state =
                if (showImmediately) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        // Show bottom sheet dialog
        bottomSheet.show()

        Handler(Looper.getMainLooper()).postDelayed(ViewRunnable(this, 6), 30L)

        // Registered only after the dialog is shown; onDetachedFromWindow unregisters it from the
        // same application.
        configCallbacks?.let {
            application?.registerComponentCallbacks(it)
        }
    }

    /**
     * Builds an alert dialog hosting this view, with a positive button taken from [callback].
     */
    fun showDialog(
        callback: ResultPair,
        onDismiss: ((AppCompatDialog?, Boolean) -> Any?)? = null
    ) {
        if (context is Activity && (context as Activity).isFinishing) return

        application = (context as Activity).application
        dismissListener = onDismiss

        val builder = AlertDialog.Builder(
            context,
            R.style.GenericDialog
        ).apply {
            setOnKeyListener(DialogKeyListener(this@SheetView, 2))
            setOnCancelListener { cancelled = true }
        }

        // callback.first must be a CharSequence or this cast throws.
        builder.setPositiveButton(
            callback.first as CharSequence,
            PositiveClickListener(callback, 0)
        )

        // The dialog is created here and shown at the end of this method.
        dialog = builder
            .setView(this)
            .setOnDismissListener(
                DismissListener(this, 1)
            )
            .create()

        // Only the alert-dialog path drops the bottom padding; the bottom sheet keeps the layout's
        // padding.
        contentContainer?.let {
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
        }

        dialog?.show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Clear View
        try {
            // Any failure while removing children is swallowed so the clean-up below still runs.
            removeAllViews()
        } catch (_: Throwable) {}

        // This must run before application and configCallbacks are cleared below, or the callbacks
        // stay registered.
        configCallbacks?.let { application?.unregisterComponentCallbacks(it) }

        // Clear state & Listeners
        dialog = null
        // Once cleared, a later show() no longer registers configuration callbacks.
        configCallbacks = null
        pendingCallback = null
        application = null

        // Clear Containers
        contentContainer = null
        footerContainer = null
        // With no inflater, addHeader, addItem and addSpace add nothing after detach.
        inflater = null
    }

    /**
     * Binds the container views.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in layout preview, so the containers stay null and add calls add nothing there.
        if (isInEditMode) return

        contentContainer = findViewById(R.id.content_container)
        val pictureImage = findViewById<ImageView?>(R.id.picture_image)
        messageView = findViewById(R.id.sheet_message)
        headerContainer = findViewById(R.id.header_container)
        startContainer = findViewById(R.id.start_container)
        endContainer = findViewById(R.id.end_container)
        footerContainer = findViewById(R.id.footer_container)
        val layoutWrapper = findViewById<NestedScrollView?>(R.id.layoutWrapper)
    }

    /* The members the sheets' callers use besides the builders above. */
    var startContainer: ViewGroup? = null
    var endContainer: ViewGroup? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true
    var useMinimumTopPadding: Boolean = true

    /** Runs the dismiss callback once (the dialog's dismiss listener). */
    fun onDismissed() {
        dismissListener?.invoke(dialog, cancelled)
        dismissListener = null
    }

    fun close() = dismiss()

    fun setHeader(str: Int) = setSubtitle(context.getString(str), true)

    fun setTitle(str: Int) = setHeader(str)

    fun addSection(str: Int) = addHeader(str)

    fun addHeader(str: Int, mask: Int) = addHeader(str)

    fun addSubtitleRes(str: Int, mask: Int) = addSubtitleRes(str)

    fun addSubtitle(str: String?, allCaps: Boolean) = setSubtitle(str, allCaps)

    fun addLabelRes(res: Int) = addTextRes(res)

    fun addText(res: Int, onClick: ((View) -> Unit)?) = addTextRes(res, false, null, null, null, onClick)

    fun addDescription(str: String?) = addText(str ?: "", false, null, null, null, null)

    fun addTitleRes(str: Int, icon: Int?, onClickListener: ((View) -> Any?)?) =
        addItem(context.getString(str), icon, false, null, onClickListener)

    fun addTitleRes(str: Int, icon: Int?, listener: ((View) -> Any?)?, named: Unit = Unit) =
        addTitleRes(str, icon, onClickListener = listener)

    fun addTitleRes(str: Int, icon: Int?, listener: ((View) -> Any?)?, mask: Int) = addTitleRes(str, icon, listener)

    fun addItem(textRes: Int, icon: Any? = null, onClick: ((View) -> Any?)? = null) =
        addItem(context.getString(textRes), icon, false, null, onClick)

    /**
     * Adds a full-width button that runs onClick and closes the sheet; a secondary text adds a
     * second button that only closes it.
     */
    fun addButton(text: Int, secondary: Int?, onClick: ((View) -> Unit)?) {
        for (res in listOfNotNull(text, secondary)) {
            val button = android.widget.Button(context)
            button.setText(res)
            val action = if (res == text) onClick else null
            button.setOnClickListener { action?.invoke(it); dismiss() }
            contentContainer?.addView(button)
        }
    }

    companion object {

        const val defaultValue = 0

        @JvmStatic
        fun create(activity: Activity): SheetView =
            LayoutInflater.from(activity).inflate(R.layout.sheet_view, null, false) as SheetView

        @JvmStatic
        fun create(fragment: androidx.fragment.app.Fragment): SheetView = create(fragment.requireActivity())

        @JvmStatic
        fun defaultValue(activity: Activity): SheetView = create(activity)
    }
}
