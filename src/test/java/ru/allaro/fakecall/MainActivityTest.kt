package ru.allaro.fakecall

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.pm.PackageManager.*
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.allaro.fakecall.base.view.ItemListView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val presets = listOf("Boss\n+15550199", "Mom\n+15550100")

    private fun launch(policyAccess: Boolean = true) = buildActivity(MainActivity::class.java).also {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(policyAccess)
    }.setup()

    private fun ItemListView<*>.list() = view!!.findViewById<ListView>(R.id.list)
    private fun ItemListView<*>.texts() = list().let { l -> (0 until l.count).map { "${l.getItemAtPosition(it)}" } }
    private fun ItemListView<*>.tap(position: Int? = null) = position?.let { list().performItemClick(null, it, 0) }
        ?: view!!.findViewById<View>(R.id.fab).performClick()
    private fun MainActivity.menu() = MenuBuilder(this).also { onCreateOptionsMenu(it) }
    private fun <T : Activity> MainActivity.open(type: Class<T>) = buildActivity(type, shadowOf(this).nextStartedActivity).setup().get()

    private fun MainActivity.assertStarted(type: Class<*>, vararg extras: Pair<String, Any>) = shadowOf(this).nextStartedActivity.let {
        assertEquals(type.name, it.component!!.className)
        assertEquals(extras.toMap(), it.extras?.let { b -> b.keySet().associateWith { k -> b.get(k) } } ?: mapOf<String, Any?>())
    }

    private fun <T : Activity> T.save(vararg fields: Pair<Int, String>, time: Int? = null) = apply {
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        time?.let { findViewById<TimePicker>(R.id.time).apply { currentHour = it / 60; currentMinute = it % 60 } }
        findViewById<View>(R.id.save).performClick()
    }

    @Test
    fun start() {
        val main = launch(policyAccess = false).get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        assertTrue((0..2).all { tabs.getTabAt(it)!!.icon != null })
        assertEquals(app.getColor(R.color.primaryColor), (tabs.background as ColorDrawable).color)
        assertEquals(app.getColor(R.color.primaryDarkColor), main.window.statusBarColor)
        assertEquals(presets, main.contactListFragment.texts())
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertEquals("default", prefs.getString("layoutType", null))

        prefs.edit().putString("layoutType", "big").apply()
        assertNull(shadowOf(launch().get()).nextStartedActivity)
        assertEquals(2, DbHelper(app).contacts().size)
        assertEquals("big", prefs.getString("layoutType", null))
    }

    @Test
    fun permissionFlow() {
        val (denied, cancelled, granted) = List(3) { buildActivity(MainActivity::class.java).setup().get() }
        val request = shadowOf(denied).lastRequestedPermission
        assertEquals(1539, request.requestCode)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, WRITE_CALL_LOG), request.requestedPermissions.toList())
        assertNull(denied.findViewById<ViewPager>(R.id.pager).adapter)
        denied.onRequestPermissionsResult(1539, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertEquals(3, denied.findViewById<TabLayout>(R.id.tabs).tabCount)
        cancelled.onRequestPermissionsResult(1539, arrayOf(), intArrayOf())
        assertEquals(3, cancelled.findViewById<TabLayout>(R.id.tabs).tabCount)
        granted.onRequestPermissionsResult(1539, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertTrue(granted.isFinishing)
        granted.assertStarted(MainActivity::class.java)
    }

    @Test
    fun betweenTabs() {
        val main = launch().get()
        val pager = main.findViewById<ViewPager>(R.id.pager)
        assertTrue(main.menu().findItem(R.id.action_search).isVisible)
        pager.currentItem = 2
        assertFalse(main.menu().findItem(R.id.action_search).isVisible)
        main.onBackPressed()
        assertEquals(1, pager.currentItem)
        main.onBackPressed()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun search() {
        val main = launch().get()
        val search = main.menu().findItem(R.id.action_search).actionView as SearchView
        search.setQuery("mo", false)
        assertEquals(presets.drop(1), main.contactListFragment.texts())
        search.setQuery("Nobody", false)
        assertEquals(listOf<String>(), main.contactListFragment.texts())
        search.setQuery("", false)
        assertEquals(presets, main.contactListFragment.texts())
    }

    @Test
    fun events() {
        val main = launch().get()
        DbHelper(app).saveSchedule(null, 1, 0, true, "")
        main.scheduledSmsFragment.load()
        main.contactListFragment.tap()
        main.assertStarted(CreateContactActivity::class.java)
        main.contactListFragment.tap(1)
        main.assertStarted(CreateContactActivity::class.java, "contactId" to 1L)
        main.contactListFragment.list().let { it.onItemLongClickListener.onItemLongClick(it, null, 1, 0) }
        main.assertStarted(CreateEditScheduleActivity::class.java, "contactId" to 1L, "isSms" to false)
        main.scheduledSmsFragment.tap()
        main.assertStarted(CreateEditScheduleActivity::class.java, "isSms" to true)
        main.scheduledSmsFragment.tap(0)
        main.assertStarted(CreateEditScheduleActivity::class.java, "scheduleItemId" to 1L)
    }

    @Test
    fun addAndEditContact() {
        val controller = launch()
        val main = controller.get()
        main.contactListFragment.tap()
        val form = main.open(CreateContactActivity::class.java).save(R.id.number to "123")
        assertEquals(app.getString(R.string.name_required), form.findViewById<EditText>(R.id.name).error)
        assertTrue(form.save(R.id.name to "Ann").isFinishing)
        controller.pause().resume()
        assertEquals(listOf("Ann\n123") + presets, main.contactListFragment.texts())

        main.contactListFragment.tap(0)
        main.open(CreateContactActivity::class.java).save(R.id.name to "Zed")
        controller.pause().resume()
        assertEquals(presets + "Zed\n123", main.contactListFragment.texts())
    }

    @Test
    fun scheduleCallAndSms() {
        val controller = launch()
        val main = controller.get()
        main.contactListFragment.list().let { it.onItemLongClickListener.onItemLongClick(it, null, 1, 0) }
        main.open(CreateEditScheduleActivity::class.java).save(time = 7 * 60 + 5)
        main.scheduledSmsFragment.tap()
        main.open(CreateEditScheduleActivity::class.java).save(R.id.text to "Hi", time = 8 * 60)
        controller.pause().resume()
        assertEquals(listOf("Mom\n07:05"), main.scheduledCallFragment.texts())
        assertEquals(listOf("Boss\n08:00"), main.scheduledSmsFragment.texts())

        main.scheduledSmsFragment.tap(0)
        val edit = main.open(CreateEditScheduleActivity::class.java)
        assertEquals("Hi", edit.findViewById<EditText>(R.id.text).text.toString())
        edit.save(time = 9 * 60)
        controller.pause().resume()
        assertEquals(listOf("Mom\n07:05"), main.scheduledCallFragment.texts())
        assertEquals(listOf("Boss\n09:00"), main.scheduledSmsFragment.texts())
    }

    @Test
    fun scheduleWithoutContact() {
        assertFalse(buildActivity(CreateEditScheduleActivity::class.java).setup().get().save().isFinishing)
        assertEquals(app.getString(R.string.no_contact), ShadowToast.getTextOfLatestToast())
        assertEquals(0, DbHelper(app).schedules().size)
    }

    @Test
    fun settings() {
        val main = launch().get()
        main.onOptionsItemSelected(main.menu().findItem(R.id.settings))
        val settings = main.open(SettingsActivity::class.java)
        val layoutType = settings.findPreference("layoutType") as EditTextPreference
        assertEquals("default", layoutType.summary)
        settings.preferenceScreen.onItemClick(null, null, 0, 0)
        layoutType.editText.setText("big")
        (layoutType.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("big", layoutType.summary)
        launch()
        assertEquals("big", prefs.getString("layoutType", null))
    }
}
