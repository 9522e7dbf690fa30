/*
 * Hosts a three-page pager with contacts, scheduled calls and scheduled SMS, and turns EventBus
 * events from those lists into launches of the create and edit screens. onCreate first takes back
 * any fragments the fragment manager restored, then either asks for permissions or runs initConfig
 * and initView at once. In every path initConfig runs just before initView, and when permission is
 * asked for, onRequestPermissionsResult finishes the setup. The same three fragment fields feed
 * the pager adapter, the page listener's showFab calls and the search box's query listener, so
 * they must stay the instances on screen.
 */
package ru.allaro.fakecall

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import com.appsgeyser.sdk.AppsgeyserSDK
import com.appsgeyser.sdk.ads.AdView
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.allaro.fakecall.base.view.ContactListView
import ru.allaro.fakecall.base.view.SchedulledCallListView
import ru.allaro.fakecall.base.view.SchedulledSmsListView
import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.event.CreateContactEvent
import ru.allaro.fakecall.event.CreateScheduleEvent
import ru.allaro.fakecall.event.EditContactEvent
import ru.allaro.fakecall.event.EditScheduleEvent
import ru.allaro.fakecall.util.once

class MainActivity : AppCompatActivity() {

    private var mPagerAdapter: PagerAdapter? = null

    /**
     * Replaced in onCreate by restored instances when the activity is recreated, so all later uses
     * hit the fragments actually attached.
     */
    var contactListFragment = ContactListView()
    var scheduledCallFragment = SchedulledCallListView()
    var scheduledSmsFragment = SchedulledSmsListView()

    var adView: AdView? = null

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, while the restored fragments already sit in the manager.
        // Without it, after recreation these fields would hold fresh fragments that the
        // FragmentStatePagerAdapter never shows, while the restored ones stay on screen.
        supportFragmentManager.fragments.forEach {
            when (it) {
                is ContactListView -> contactListFragment = it
                is SchedulledCallListView -> scheduledCallFragment = it
                is SchedulledSmsListView -> scheduledSmsFragment = it
            }
        }
        setContentView(R.layout.activity_main)

        // Below API 23 permissions are granted at install, so setup runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {

                // Setup is put off until onRequestPermissionsResult. WRITE_CALL_LOG is asked for
                // together with storage, but only the storage check decides whether to ask.
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALL_LOG),
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)

            } else {
                initConfig()
                initView()
            }
        } else {
            initConfig()
            initView()
        }

        // Registered on every path, including the one still waiting for permission; onDestroy
        // removes it.
        EventBus.getDefault().register(this)

        AppsgeyserSDK.takeOff(this, getString(R.string.widgetID),
                getString(R.string.app_metrica_on_start_event),
                getString(R.string.template_version))
    }

    fun initView() {

        supportActionBar?.elevation = 0f // set 0 to remove shadow or any above zero value to add shadow

        //Initialize the ViewPager and set an adapter
        mPagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        pager.adapter = mPagerAdapter

        // With only three pages, a limit of 3 keeps every page alive while the user swipes.
        pager.offscreenPageLimit = 3

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the search item shows
            // only on page 0, and each page's FAB is shown again.
            override fun onPageSelected(position: Int) {
                invalidateOptionsMenu()
                contactListFragment.showFab()
                scheduledCallFragment.showFab()
                scheduledSmsFragment.showFab()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(Config.primaryColor))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Config.primaryDarkColor
        }

        tabs.setBackgroundColor(Config.primaryColor)

        tabs.setSelectedTabIndicatorColor(Config.accentColor)

        // Tabs are built from the adapter, so icon indices 0 to 2 follow getItem's order. getTabAt
        // gives null past the count, hence the safe calls.
        tabs.setupWithViewPager(pager)

        tabs.getTabAt(0)?.setIcon(R.drawable.ic_person_white_24dp)
        tabs.getTabAt(1)?.setIcon(R.drawable.ic_phone_white_24dp)
        tabs.getTabAt(2)?.setIcon(R.drawable.ic_message_white_24dp)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, each run of initView opens the Do Not Disturb access settings for as
            // long as access is not granted.
            if (!notificationManager.isNotificationPolicyAccessGranted) {

                val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                startActivity(intent)
            }
        }

        // Set only here, so adView stays null until initView runs; onResume and onPause use safe
        // calls for that reason.
        adView = findViewById(R.id.adView)
        container.setBackgroundDrawable(Config.backgroundImage)
    }

    fun initConfig() {
        Config.init(applicationContext)
        applyContacts()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Writes layoutType from Config.callView inside prefs.once under the key callView;
        // Config.init must already have run.
        prefs.once("callView") {
            prefs.edit().putString("layoutType", Config.callView).apply()
        }
    }

    /**
     * MAIN mode delivers on the UI thread, so startActivity runs there whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditScheduleEvent) {

        val intent = Intent(this, CreateEditScheduleActivity::class.java)

        // When the id is null, no extras are added and the schedule screen gets no scheduleItemId.
        event.scheduledItemId?.let {
            val b = Bundle()
            b.putLong("scheduleItemId", it)
            intent.putExtras(b)
        }

        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateScheduleEvent) {

        val intent = Intent(this, CreateEditScheduleActivity::class.java)
        // isSms is always put; contactId only when the event carries one.
        val b = Bundle()
        event.contactId?.let {
            b.putLong("contactId", it)
        }
        b.putBoolean("isSms", event.isSms)
        intent.putExtras(b)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateContactEvent) {

        val intent = Intent(this, CreateContactActivity::class.java)
        // A full-screen banner is loaded before the contact screen opens, the same as when editing
        // a contact.
        AppsgeyserSDK.getFullScreenBanner(this).load("on_start")
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditContactEvent) {
        val intent = Intent(this, CreateContactActivity::class.java)
        val b = Bundle()
        b.putLong("contactId", event.contactId)
        intent.putExtras(b)

        AppsgeyserSDK.getFullScreenBanner(this).load("on_start")
        startActivity(intent)
    }

    override fun onBackPressed() {

        // Back moves one page toward the first. For example, from page 2 presses go to 1, then 0,
        // and only then close the activity.
        if (pager.currentItem == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            pager.currentItem = pager.currentItem - 1
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // Page 0 holds contactListFragment, which also gets the search text below.
        searchItem.isVisible = pager.currentItem == 0
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(contactListFragment)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called only from initConfig, after Config.init, so Config is set up before applyContacts
     * runs.
     */
    private fun applyContacts() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Runs only once per installation
        prefs.once("contactsApplied") {
            Config.applyContacts()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.settings -> {

                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * Forwards the lifecycle to the ad view and the SDK. onPause mirrors this.
     */
    override fun onResume() {
        super.onResume()
        adView?.onResume()
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        adView?.onPause()
        AppsgeyserSDK.onPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // On a grant the activity restarts with its own intent, so the new instance passes the
            // check in onCreate and sets up there. A denial, or an empty result from a cut-off
            // request, sets up in place without the permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish()
                startActivity(intent)

            } else {
                initConfig()
                initView()
            }
        }
    }

    companion object {
        /**
         * Only used to match the permission callback to this request.
         */
        private val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1539
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) :
            FragmentStatePagerAdapter(fm) {

        /**
         * Positions outside 0 to 2 fall back to the contacts list; getCount allows only three
         * pages.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> contactListFragment
                1 -> scheduledCallFragment
                2 -> scheduledSmsFragment
                else -> contactListFragment
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }
}
