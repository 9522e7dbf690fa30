/*
 * Robolectric tests that drive MainActivity and the forms through their views. launch sets up
 * permissions and notification policy access before the activity starts. save then builds whatever
 * screen MainActivity last started from that intent, fills it in and clicks save. The tests expect
 * contacts named Mom and Boss to exist after the first launch.
 */
package ru.allaro.fakecall

import android.Manifest.permission.*
import android.app.*
import android.preference.*
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import ru.allaro.fakecall.base.view.ItemListView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The also block runs before setup, so the grants are in place when onCreate runs.
     */
    private fun launch(policyAccess: Boolean = true) = buildActivity(MainActivity::class.java).also {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(policyAccess)
    }.setup()

    private fun ItemListView<*>.list() = view!!.findViewById<ListView>(R.id.list)
    /**
     * Each row reads as its item's toString, for example "Mom\n+15550100".
     */
    private fun ItemListView<*>.texts() = list().let { l -> List(l.count) { "${l.getItemAtPosition(it)}" } }
    private fun ItemListView<*>.fab() = view!!.findViewById<View>(R.id.fab).performClick()
    /**
     * Builds a new menu on each call, so the item's visibility matches the current tab.
     */
    private fun MainActivity.search() = MenuBuilder(this).also { onCreateOptionsMenu(it) }.findItem(R.id.action_search)

    /** Fills in and saves the screen that [main] started last. */
    private fun save(main: Activity, name: String? = null, hour: Int = 0) = shadowOf(main).nextStartedActivity.let {
        // The nullable lookups let the same helper drive screens without these views. The settings
        // screen, for example, is only built and returned.
        buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get().apply {
            findViewById<EditText?>(R.id.name)?.setText(name)
            findViewById<TimePicker?>(R.id.time)?.apply { currentHour = hour; currentMinute = 0 }
            findViewById<View?>(R.id.save)?.performClick()
        }
    }

    @Test
    fun start() {
        // Without notification policy access, the activity is expected to start another screen at
        // launch.
        val main = launch(policyAccess = false).get()
        assertEquals(3, main.tabs.tabCount)
        assertNotNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun permissionFlow() {
        // Neither activity is granted anything, so both request permissions, and the second
        // permission requested is WRITE_CALL_LOG.
        val (denied, granted) = List(2) { buildActivity(MainActivity::class.java).setup().get() }
        assertEquals(WRITE_CALL_LOG, shadowOf(denied).lastRequestedPermission.requestedPermissions[1])
        // An empty result counts as a denial, and the tabs still appear.
        denied.onRequestPermissionsResult(1539, arrayOf(), intArrayOf())
        assertEquals(3, denied.tabs.tabCount)
        // 0 is PERMISSION_GRANTED. The activity finishes, and save drives the screen it started.
        granted.onRequestPermissionsResult(1539, arrayOf(), intArrayOf(0))
        assertTrue(granted.isFinishing)
        save(granted)
    }

    @Test
    fun tabsAndSearch() {
        // recreate checks that the search and tabs still work after the activity is rebuilt.
        val main = launch().recreate().get()
        (main.search().actionView as SearchView).setQuery("mo", false)
        // "mo" matches only one contact, ignoring case.
        assertEquals(1, main.contactListFragment.list().count)
        main.pager.currentItem = 2
        assertFalse(main.search().isVisible)
        main.onBackPressed()
        assertEquals(1, main.pager.currentItem)
    }

    @Test
    fun addAndEditContact() {
        val controller = launch()
        val main = controller.get()
        main.contactListFragment.fab()
        // Only the name is set, so the new contact reads "Ann\n".
        save(main, "Ann")
        // pause and resume trigger onResume, which reloads the list.
        controller.pause().resume()
        // This opens the contact at position 1 and renames it, keeping its number. The sort by
        // name then puts Zed last.
        main.contactListFragment.list().performItemClick(null, 1, 0)
        save(main, "Zed")
        controller.pause().resume()
        assertEquals(listOf("Ann\n", "Mom\n+15550100", "Zed\n+15550199"), main.contactListFragment.texts())
    }

    @Test
    fun scheduleCallAndSms() {
        // With no contacts, save only shows a toast and the form stays open.
        val form = buildActivity(CreateEditScheduleActivity::class.java).setup().get()
        assertFalse(form.apply { findViewById<View>(R.id.save).performClick() }.isFinishing)
        val controller = launch()
        val main = controller.get()
        // A long press on position 1 schedules a call for Mom.
        main.contactListFragment.list().let { it.onItemLongClickListener.onItemLongClick(it, null, 1, 0) }
        save(main, hour = 7)
        // The button gives no contact, so the SMS goes to the first contact in the spinner.
        main.scheduledSmsFragment.fab()
        save(main, hour = 8)
        controller.pause().resume()
        // Editing replaces the SMS row, so one SMS remains, now at 09:00.
        main.scheduledSmsFragment.list().performItemClick(null, 0, 0)
        save(main, hour = 9)
        controller.pause().resume()
        assertEquals(listOf("Mom\n07:00"), main.scheduledCallFragment.texts())
        assertEquals(listOf("Boss\n09:00"), main.scheduledSmsFragment.texts())
    }

    @Test
    fun settings() {
        val main = launch().get()
        main.onOptionsItemSelected(MenuBuilder(main).add(0, R.id.settings, 0, ""))
        // The settings screen has no save button, so save only builds it and returns it.
        val layoutType = (save(main) as PreferenceActivity).findPreference("layoutType") as EditTextPreference
        assertEquals("default", layoutType.summary)
        // Setting the text stores the value in the default shared preferences, and it must still
        // be there after another launch.
        layoutType.text = "big"
        launch()
        assertEquals("big", PreferenceManager.getDefaultSharedPreferences(app).getString("layoutType", null))
    }
}
