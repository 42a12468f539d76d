/*
 * Hosts four pages in a ViewPager steered by a bottom navigation bar, and posts an ongoing
 * notification whose four buttons send actions to NotificationService. A tap on the navigation bar
 * only moves the pager, and the pager's page-change callback then checks the matching menu item,
 * so selection always follows the current page. onCreate builds the pager and its listeners first,
 * then removes the bar's shifting effect by reflection, then reposts the notification while its
 * stored flag allows. Leaving the activity takes two back presses within two seconds.
 */
package com.dorsalin.volumebooster

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.NotificationCompat
import android.support.v4.view.ViewPager
import android.view.MenuItem
import android.widget.RemoteViews
import android.widget.Toast

import com.dorsalin.volumebooster.booster.BoosterFragment
import com.dorsalin.volumebooster.equalizer.EqualizerFragment
import com.dorsalin.volumebooster.notification.NotificationService
import com.dorsalin.volumebooster.settings.SettingFragment
import com.dorsalin.volumebooster.utils.PreManager
import com.dorsalin.volumebooster.volume.VolumeFragment
import com.solar.sdk.BaseActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    companion object {
        /**
         * NotificationService tells the buttons apart by these action strings; because the four
         * intents differ in action, PendingIntent keeps four separate entries even though every
         * one uses request code 0.
         */
        val ACTION_SILENT = "SILENT"
        val ACTION_NORMAL = "NORMAL"
        val ACTION_BOOST = "BOOST"
        val ACTION_SETTING = "SETTING"

        @SuppressLint("InlinedApi")
        fun createWidgetNotification(context: Context) {
            // The flag is stored as on before posting, so the check in onCreate keeps reposting
            // the notification on later starts.
            PreManager.putBoolean(context, PreManager.KEY_NOTIFY_WIDGET, true)
            val remoteViews = RemoteViews(context.packageName, R.layout.widget_notification)

            //Create pending intents using notification service class and actions defined
            val silentIntent = Intent(context, NotificationService::class.java)
            silentIntent.action = ACTION_SILENT
            val silentPendingIntent = PendingIntent.getService(context, 0, silentIntent, 0)

            val normalIntent = Intent(context, NotificationService::class.java)
            normalIntent.action = ACTION_NORMAL
            val normalPendingIntent = PendingIntent.getService(context, 0, normalIntent, 0)

            val boostIntent = Intent(context, NotificationService::class.java)
            boostIntent.action = ACTION_BOOST
            val boostPendingIntent = PendingIntent.getService(context, 0, boostIntent, 0)

            val settingIntent = Intent(context, NotificationService::class.java)
            settingIntent.action = ACTION_SETTING
            val settingPendingIntent = PendingIntent.getService(context, 0, settingIntent, 0)

            //create notification and set custom layout as content view
            val notification = NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.logo1)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setTicker(context.getString(R.string.widget_create))
                    .setOngoing(true)
                    .setContent(remoteViews)

            //set on click listeners for remote view elements
            remoteViews.setOnClickPendingIntent(R.id.layout_silent, silentPendingIntent)
            remoteViews.setOnClickPendingIntent(R.id.layout_normal, normalPendingIntent)
            remoteViews.setOnClickPendingIntent(R.id.layout_boosted, boostPendingIntent)
            remoteViews.setOnClickPendingIntent(R.id.layout_setting, settingPendingIntent)

            //notify
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting with an id already shown replaces that notification, and the ongoing flag
            // keeps it from being swiped away.
            manager.notify(5555, notification.build())
        }
    }

    // Last menu item checked by onPageSelected; while null, item 0 is taken as the checked one.
    var menuItem: MenuItem? = null

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs after setContentView because it needs mPager and navigation from the inflated
        // layout.
        initViewPager()

        // Remove shifting mode off of bottom navigation view
        val bottomNavigationView = this.navigation
        disableShiftMode(bottomNavigationView)
        // Reposts the widget on every creation, including rotation, while its setting is on; a
        // first start has no setting stored yet and posts it. The fixed id keeps it to one.
        if (PreManager.get(this).getBoolean(PreManager.KEY_NOTIFY_WIDGET, true)) createWidgetNotification(this)
    }

    // Initialize the ViewPager as well as the bottom nav view
    @SuppressLint("ResourceAsColor")
    private fun initViewPager() {
        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager)
        mPager.setPagingenable(false)
        mPager.adapter = adapter
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Example: starting on page 0 and tapping the equalizer moves to page 2, so menuItem
            // is null, item 0 is unchecked, item 2 is checked and stored.
            override fun onPageSelected(position: Int) {
                if (menuItem != null) {
                    menuItem!!.isChecked = false
                } else {
                    this@MainActivity.navigation.menu.getItem(0).isChecked = false
                }
                // The menu index is taken as the page position, so menu order must match the
                // adapter positions 0 to 3.
                this@MainActivity.navigation.menu.getItem(position).isChecked = true
                menuItem = this@MainActivity.navigation.menu.getItem(position)
            }
        })

        // Check if coming from setting navigation
        try {
            // An extra "setting" equal to 3 opens the settings page directly; a missing or other
            // value stays on page 0 and checks the first item.
            if (intent.getIntExtra("setting", 0) == 3) {
                this@MainActivity.navigation.menu.getItem(3).isChecked = true
                mPager.currentItem = 3
            } else this@MainActivity.navigation.menu.getItem(0).isChecked = true
        } catch (e: NullPointerException) {
            e.message
        }

        // Set on item selected listener for bottom nav buttons
        this@MainActivity.navigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    // Pages are booster 0, volume 1, equalizer 2 and setting 3.
                    R.id.navigation_booster -> mPager.currentItem = 0
                    R.id.navigation_equalizer -> mPager.currentItem = 2
                    R.id.navigation_setting -> mPager.currentItem = 3
                    R.id.navigation_volume -> mPager.currentItem = 1
                }
                // Returning false stops the bar from checking the item itself; onPageSelected does
                // the checking instead.
                return false
            }

        })

    }

    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * A new fragment is made on each call; a position outside 0 to 3 would give null, but
         * getCount keeps the pager in that range.
         */
        override fun getItem(position: Int): Fragment? {
            var frag: Fragment? = null
            when (position) {
                0 -> frag = BoosterFragment()
                1 -> frag = VolumeFragment()
                2 -> frag = EqualizerFragment()
                3 -> frag = SettingFragment()
            }
            return frag
        }

        override fun getCount(): Int {
            return 4
        }
    }

    // Remove shift effect from the bottom navigation items
    @SuppressLint("RestrictedApi")
    private fun disableShiftMode(view: BottomNavigationView) {
        // The bar's first child is its menu view; the cast throws if the layout differs.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // If the private field is missing, NoSuchFieldException skips the whole loop too, so
            // the items keep their default shifting.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShiftingMode(false)
                item.setPadding(0, 15, 0, 0)
                // Reapplying the item's own checked state makes it redraw with shifting turned
                // off.
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            e.message
        } catch (e: IllegalAccessException) {
            e.message
        }
    }

    // True only during the two seconds after a first back press.
    var doubleBackToExitPressedOnce: Boolean = false

    // Example: a press at 0 s sets the flag and shows the toast; a second press at 1.5 s exits,
    // while one at 2.5 s finds the flag reset and starts over.
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
        } else {
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.double_back), Toast.LENGTH_SHORT).show()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce = false
                }
            }, 2000)
        }
    }

}
