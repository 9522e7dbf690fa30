/*
 * A fragment base class shows items from DbHelper in a ListView and turns taps on the list and the
 * button into EventBus events. Subclasses supply the items, the events and an optional long-press
 * action. The list reloads on every resume, so changes saved in a form appear when the user comes
 * back. The contact list also reloads on each search change, and the two schedule lists split the
 * schedule rows by isSms.
 */
package ru.allaro.fakecall.base.view

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.view.*
import android.widget.*
import org.greenrobot.eventbus.EventBus
import ru.allaro.fakecall.*
import ru.allaro.fakecall.event.*

abstract class ItemListView<T>(val fabEvent: () -> Any, val itemEvent: (T) -> Any) : Fragment() {
    // Runs on each load with a new helper, so it always reads the current rows.
    abstract fun items(db: DbHelper): List<T>
    // The return value tells the ListView whether the long press was handled. By default it is
    // not.
    open fun onLongPress(item: T) = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.item_list, container, false).apply {
            val list = findViewById<ListView>(R.id.list)
            // itemEvent builds the posted event from the item at the tapped position.
            list.setOnItemClickListener { _, _, i, _ -> EventBus.getDefault().post(itemEvent(list.getItemAtPosition(i) as T)) }
            list.setOnItemLongClickListener { _, _, i, _ -> onLongPress(list.getItemAtPosition(i) as T) }
            findViewById<View>(R.id.fab).setOnClickListener { EventBus.getDefault().post(fabEvent()) }
        }

    override fun onResume() {
        super.onResume()
        load()
    }

    // Does nothing before the view exists or after it is gone.
    fun load() {
        val list = view?.findViewById<ListView>(R.id.list) ?: return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, items(DbHelper(list.context)))
    }

    // Returns null when the fragment has no view.
    fun showFab() = view?.findViewById<FloatingActionButton>(R.id.fab)?.show()
}

class ContactListView : ItemListView<Contact>({ CreateContactEvent() }, { EditContactEvent(it.id) }),
    SearchView.OnQueryTextListener {
    // An empty query keeps every contact, because every name contains "".
    private var query = ""

    // The match ignores case.
    override fun items(db: DbHelper) = db.contacts().filter { it.name.contains(query, true) }

    override fun onLongPress(item: Contact): Boolean {
        // A long press starts a new call schedule for this contact, and returning true stops a
        // normal click from following.
        EventBus.getDefault().post(CreateScheduleEvent(item.id, false))
        return true
    }

    // Returning false leaves the submit to the SearchView's own handling, because filtering
    // already happens as the text changes.
    override fun onQueryTextSubmit(text: String) = false

    override fun onQueryTextChange(text: String): Boolean {
        query = text
        load()
        return true
    }
}

/**
 * The button starts a schedule with no contact, so the form picks the first contact.
 */
open class SchedulledListView(private val isSms: Boolean) :
    ItemListView<ScheduledItem>({ CreateScheduleEvent(null, isSms) }, { EditScheduleEvent(it.id) }) {
    override fun items(db: DbHelper) = db.schedules().filter { it.isSms == isSms }
}

class SchedulledCallListView : SchedulledListView(false)

class SchedulledSmsListView : SchedulledListView(true)
