/*
 * Builds the settings screen and wires up three controls: a language menu, a switch for the
 * notification widget and a switch for a launcher shortcut. Each switch is set from PreManager
 * before its listener is attached. After that, every toggle shows an interstitial ad, stores the
 * new value, and adds or removes the matching item. A language change updates resources through
 * Helpers and recreates the hosting activity. The companion functions accept any Context and
 * handle the shortcut in two ways: a launcher broadcast before Android O, and ShortcutManager from
 * O onward.
 */
package com.dorsalin.volumebooster.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorsalin.volumebooster.MainActivity
import com.dorsalin.volumebooster.R
import com.dorsalin.volumebooster.booster.CatLoading
import com.dorsalin.volumebooster.utils.Helpers
import com.dorsalin.volumebooster.utils.PreManager
import com.solar.sdk.AdHelper
import kotlinx.android.synthetic.main.fragment_setting.view.*
import java.util.Arrays

class SettingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        initEvents(view)
        return view
    }

    private fun initEvents(view: View) {
        view.layout_language.setOnClickListener {
            // Anchors the popup on the fragment's current view. onCreateView has already returned
            // that view by the time a click can happen.
            val popup = PopupMenu(activity!!, this@SettingFragment.view!!.layout_language)
            popup.menuInflater.inflate(R.menu.popup_menu_language, popup.menu)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.english -> {
                        Helpers.updateResources(activity!!, Helpers.ENGLISH)
                        // Recreating the activity rebuilds its views, this fragment included, with
                        // the updated resources.
                        activity!!.recreate()
                    }
                    R.id.vietnam -> {
                        Helpers.updateResources(activity!!, Helpers.VIETNAM)
                        activity!!.recreate()
                    }
                }
                // Returning true marks every click as handled, including ids that match no branch.
                true
            }
            popup.show()
        }

        //widget
        view.swNotify.isChecked = PreManager.get(activity!!).getBoolean(PreManager.KEY_NOTIFY_WIDGET, false)
        // isChecked is set before this listener exists, so restoring the saved state neither shows
        // an ad nor posts the notification.
        view.swNotify.setOnCheckedChangeListener { _, isChecked ->
            AdHelper.showOneInterstitialAds(activity!!, "FAN_PLACEMENT_ID_NOTIFY", "ADMOB_AD_UNIT_ID")
            if (isChecked) {
                PreManager.putBoolean(activity!!, PreManager.KEY_NOTIFY_WIDGET, true)
                MainActivity.createWidgetNotification(activity!!)
            } else {
                PreManager.putBoolean(activity!!, PreManager.KEY_NOTIFY_WIDGET, false)
                val notificationManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager
                // Removes this app's notification with id 5555. The preference has already been
                // cleared at this point.
                notificationManager.cancel(5555)
            }
        }

        //shortcut
        view.swShortcut.isChecked = PreManager.get(activity!!).getBoolean(PreManager.KEY_SHORTCUT, false)
        view.swShortcut.setOnCheckedChangeListener { _, isChecked ->
            AdHelper.showOneInterstitialAds(activity!!, "FAN_PLACEMENT_ID_SHORTCUT", "ADMOB_AD_UNIT_ID")
            if (isChecked) {
                PreManager.putBoolean(activity!!, PreManager.KEY_SHORTCUT, true)
                addShortcut(activity!!)
            } else {
                PreManager.putBoolean(activity!!, PreManager.KEY_SHORTCUT, false)
                removeShortcut(activity!!)
            }
        }
    }

    companion object {
        /**
         * Before O, the intent is wrapped in an INSTALL_SHORTCUT broadcast with a name, an icon
         * and duplicate=false. From O onward, the same intent goes into a ShortcutInfo with id
         * packageName + ".shortcut" and a pin request, which the launcher may ask the user to
         * confirm.
         */
        fun addShortcut(context: Context) {
            val shortcutIntent = Intent(context.applicationContext, CatLoading::class.java).putExtra("showAds", true)
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // ShortcutInfo requires its intent to have an action. ACTION_MAIN meets that
            // requirement and is set before either path runs.
            shortcutIntent.action = Intent.ACTION_MAIN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val addIntent = Intent()
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(R.string.title_shortcut))
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context.applicationContext, R.mipmap.shortcut))
                addIntent.putExtra("duplicate", false)
                addIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
                context.applicationContext.sendBroadcast(addIntent)
            } else {
                val shortcut = ShortcutInfo.Builder(context.applicationContext, context.packageName + ".shortcut")
                        .setIntent(shortcutIntent)
                        .setIcon(Icon.createWithResource(context, R.mipmap.shortcut))
                        .setShortLabel(context.resources.getString(R.string.title_shortcut))
                        .build()

                val shortcutManager = context.applicationContext.getSystemService(Context.SHORTCUT_SERVICE)
                        as ShortcutManager
                // Passing null means no callback is delivered when the user accepts the pin.
                shortcutManager.requestPinShortcut(shortcut, null)
            }
        }

        /**
         * Before O, the UNINSTALL_SHORTCUT broadcast identifies the shortcut by its title and an
         * intent that carries only the target class and ACTION_MAIN.
         */
        fun removeShortcut(context: Context) {
            val shortcutIntent = Intent(context.applicationContext, CatLoading::class.java)
            shortcutIntent.action = Intent.ACTION_MAIN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val addIntent = Intent()
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(R.string.title_shortcut))
                addIntent.action = "com.android.launcher.action.UNINSTALL_SHORTCUT"
                context.applicationContext.sendBroadcast(addIntent)
            } else {
                val shortcutManager = context.applicationContext.getSystemService(Context.SHORTCUT_SERVICE)
                        as ShortcutManager
                // An app cannot remove a pinned shortcut, so the one with id packageName +
                // ".shortcut" is disabled instead. The next line then clears any dynamic
                // shortcuts.
                shortcutManager.disableShortcuts(Arrays.asList(context.packageName + ".shortcut"))
                shortcutManager.removeAllDynamicShortcuts()
            }
        }
    }
}
