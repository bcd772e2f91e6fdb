/*
 * Handles clicks and value changes for the settings fragment's preferences, with kind choosing
 * what each listener instance does. Clicks start a storage access flow, request a pick with code
 * 1234 or 1235, open a dialog that edits a comma-separated list, or open a numeric text dialog
 * whose result goes to PreferenceValueCallback. Changes switch night mode, apply a locale, ask the
 * downloader for a summary before toggling, or show a dialog when a boolean turns on. Most
 * branches read or write the fragment's shared preferences and need the fragment to be attached to
 * an activity.
 */
package app.settings

import app.view.more.MoreLinkHandler
import app.view.more.MoreListAdapter
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.network.MultiTypeHelper
import com.code.app.databinding.DialogListInputBinding
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafManagerProvider
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.main.listinput.AddClickListener
import com.code.app.view.main.listinput.InputEditorActionListener
import com.code.app.view.main.listinput.ListInputItem
import com.code.app.view.main.listinput.ListInputViewModel
import com.code.app.view.more.settings.SettingsActivity
import dialogs.TextInputDialog
import command.DownloadCommand
import app.playback.HlsDownloadFunction
import app.promotion.ActionHandler
import saf.FileManagerHost
import java.util.Locale
import app.gallery.DispatchLambda
import app.support.StorageUtils

class SettingsPreferenceHandler(val settings: SettingsActivity.SettingsFragment, val kind: Int) :
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            0 -> {
                // This runs only while attached. The ActionHandler of kind 3 is built first so
                // that it can be passed to the kind 4 handler used for the permission request.
                val safLauncher = settings.activity?.let { newActivity ->
                    ActionHandler(preference, newActivity, settings, 3).also { safLauncher ->
                        val manager = SafManagerProvider.getInstance(newActivity)
                        (newActivity as FileManagerHost).onFileManagerCreated(manager)
                        // The SAF manager is pointed at the external storage root before
                        // permission is requested.
                        val absolutePath = Environment.getExternalStorageDirectory().absolutePath
                        (manager as SafManager).setDefaultPath(newActivity, absolutePath)
                        manager.requestPermission(newActivity, false, ActionHandler(manager, newActivity, safLauncher, 4))
                    }
                }
                // With no activity this returns false, so the click counts as not handled.
                return safLauncher != null
            }

            // Each pick passes its own request code, and the boolean from requestPick becomes the
            // click result.
            1 -> return settings.requestPick(preference, 1234)
            2 -> return settings.requestPick(preference, 1235)
            6 -> {
                // Edit a comma-separated list preference in a dialog
                val activity = settings.activity ?: return true
                val prefs = settings.preferenceManager.sharedPreferences
                // Empty entries from the split are dropped. A stored "a,,b" gives two items, and a
                // missing value gives an empty list.
                val items = prefs?.getString(preference.key, null)?.let { value ->
                    value.split(",").filter { it.isNotEmpty() }.map { ListInputItem(it) }
                } ?: emptyList()
                val input = MoreLinkHandler(activity)
                val add = HlsDownloadFunction(6)
                // Kind 1 makes this callback join the items with commas and write them back under
                // this preference's key.
                val change = PreferenceValueCallback(settings, preference, 1)
                val activity2 = settings.activity ?: return true
                val application = settings.activity!!.application
                val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                val viewModelStore = settings.viewModelStore
                val creationExtras = settings.defaultViewModelCreationExtras
                val provider = ViewModelProvider(viewModelStore, factory, creationExtras)
                val modelClass = ListInputViewModel::class
                val className = modelClass.qualifiedName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                // The key matches ViewModelProvider's default key, so this returns the same
                // ListInputViewModel that a plain get on the fragment's store would.
                val viewModel = provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:" + className,
                    modelClass.java
                )
                val listInputView = activity2.layoutInflater.inflate(2131558527, null, false)
                // Id of the view being looked up, reported if it is missing
                var i = 2131362108
                // The binding is built only when all five lookups succeed. Any null falls through
                // to the exception after the nested block.
                val input2 = listInputView.findViewById<EditText>(2131362108)
                if (input2 != null) {
                    i = 2131362210
                    val add2 = listInputView.findViewById<ImageButton>(2131362210)
                    if (add2 != null) {
                        i = 2131362237
                        val r1 = listInputView.findViewById<View>(2131362237)
                        if (r1 != null) {
                            // The view found for r1 is bound through MultiTypeHelper, and its
                            // value is used as the empty-state message view.
                            val empty = MultiTypeHelper.bind(r1)
                            val emptyMessage = empty.value as EmptyMessageView
                            i = 2131362270
                            val list = listInputView.findViewById<RecyclerView>(2131362270)
                            if (list != null) {
                                i = 2131362719
                                val submit = listInputView.findViewById<TextView>(2131362719)
                                if (submit != null) {
                                    val binding = DialogListInputBinding(listInputView as ConstraintLayout, input2, add2, empty, list)
                                    val message = activity2.getString(2131951834)
                                    emptyMessage.enabledAds = false
                                    emptyMessage.setMessage(message)
                                    val listInputAdapter = MoreListAdapter(
                                        list,
                                        2131558543,
                                        viewModel,
                                        settings,
                                        null,
                                        emptyMessage,
                                        null
                                    )
                                    // Load-more and refresh are switched off because every item
                                    // comes from the stored string through viewModel.reset.
                                    listInputAdapter.setLoadMoreEnabled(false)
                                    listInputAdapter.refreshView?.setAllowRefresh(false)
                                    // Changes to the adapter's items are saved through the kind 1
                                    // PreferenceValueCallback.
                                    listInputAdapter.onItemsChanged = change
                                    list.setAdapter(listInputAdapter)
                                    // The add button and the keyboard action get the same add
                                    // function, adapter, input helper, change callback and
                                    // binding.
                                    add2.setOnClickListener(
                                        AddClickListener(
                                            add,
                                            listInputAdapter,
                                            input,
                                            change,
                                            binding
                                        )
                                    )
                                    input2.setOnEditorActionListener(
                                        InputEditorActionListener(
                                            add,
                                            listInputAdapter,
                                            input,
                                            change,
                                            binding
                                        )
                                    )
                                    // Setting reset loads the stored items into the view model
                                    // that the adapter was built with.
                                    viewModel.reset.value = items.toMutableList()
                                    StorageUtils.createDialog(
                                        activity2,
                                        null,
                                        DispatchLambda(binding, 13)
                                    )
                                    return true
                                }
                            }
                        }
                    }
                }
                // This is reached only when a lookup returned null. getResourceName turns the id
                // left in i into a readable name for the message.
                val resourceName = listInputView.resources.getResourceName(i)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }

            else -> {
                // Numeric size input; the stored value is shown divided by the unit size
                val defaultValue = settings.defaultValue
                val activity = settings.activity
                val prefs = settings.preferenceManager.sharedPreferences
                // Without shared preferences, the fragment's defaultValue is shown instead.
                val preferenceValue = if (prefs == null) defaultValue else prefs.getLong(preference.key, defaultValue)
                // With a unit of 1024, a stored 5120 prefills "5". Integer division drops any
                // remainder, and PreferenceValueCallback multiplies the entry back by the same
                // unit.
                TextInputDialog.show(
                    activity,
                    2131952358,
                    2131952132,
                    2131951996,
                    2,
                    (preferenceValue / settings.bytesPerUnit).toString(),
                    PreferenceValueCallback(
                        settings,
                        preference,
                        0,
                    )
                )
            }
        }
        // Only the numeric dialog branch reaches this line; every other kind returns or throws
        // inside its own branch.
        return true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (kind) {
            3 -> {
                // The unchecked cast means this kind must only be attached to a boolean
                // preference.
                val booleanValue = newValue as Boolean

                // True gives 2 and false gives 1, which AppCompatDelegate reads as night mode yes
                // and no. The activity is then recreated so its views take the new mode.
                val value = if (booleanValue) 2 else 1
                val host = settings.activity as AppCompatActivity
                host.delegate.localNightMode = value
                host.delegate.applyDayNight()
                host.recreate()
                return true
            }

            4 -> {
                if (newValue != null) {
                    // The value is read as a BCP 47 language tag, so "fr-CA" shows a display name
                    // in the current default locale.
                    val locale = Locale.forLanguageTag(newValue.toString())
                    preference.summary = locale.displayName
                    // If the host is not a SettingsActivity, only the summary changes.
                    val activityObj = settings.activity as? SettingsActivity

                    if (activityObj != null) {
                        activityObj.applyLocale(locale)
                        activityObj.recreate()
                    }
                }
                return true
            }

            5 -> {
                // Returning false keeps the preference as it is for now. DownloadSummaryCallback
                // saves the value and sets the switch only after the summary shows every download
                // complete, and otherwise shows a dialog.
                val enabled = newValue as Boolean

                val client = settings.downloader
                client.summaryListener = DownloadSummaryCallback(settings, preference, enabled)
                client.dispatchCommand(DownloadCommand.Summary)
                return false
            }

            else -> {
                // Only a change to true shows the dialog. False, null or a non-boolean value is
                // accepted without one.
                if ((newValue as? Boolean) == true) {
                    val activity = settings.activity
                    if (activity != null) {
                        StorageUtils.createDialog(activity, null, DispatchLambda(settings, 6))
                    }
                }
                return true
            }
        }
    }

}
