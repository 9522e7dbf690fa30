package ru.allaro.fakecall.base.view

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import org.greenrobot.eventbus.EventBus
import ru.allaro.fakecall.Contact
import ru.allaro.fakecall.DbHelper
import ru.allaro.fakecall.R
import ru.allaro.fakecall.ScheduledItem
import ru.allaro.fakecall.event.*

/** A list from the store, reloaded on resume, with a floating action button. */
abstract class ItemListView<T> : Fragment() {
    abstract fun items(db: DbHelper): List<T>
    abstract fun onFabClick()
    abstract fun onItemClick(item: T)
    open fun onItemLongClick(item: T) = false

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.item_list, container, false).apply {
            val list = findViewById<ListView>(R.id.list)
            list.setOnItemClickListener { _, _, i, _ -> onItemClick(list.getItemAtPosition(i) as T) }
            list.setOnItemLongClickListener { _, _, i, _ -> onItemLongClick(list.getItemAtPosition(i) as T) }
            findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { onFabClick() }
        }

    override fun onResume() {
        super.onResume()
        load()
    }

    fun load() {
        val list = view?.findViewById<ListView>(R.id.list) ?: return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, items(DbHelper(list.context)))
    }

    fun showFab() {
        view?.findViewById<FloatingActionButton>(R.id.fab)?.show()
    }
}

/** The contacts whose name contains the search text. */
class ContactListView : ItemListView<Contact>(), SearchView.OnQueryTextListener {
    private var query = ""

    override fun items(db: DbHelper) = db.contacts().filter { it.name.contains(query, true) }
    override fun onFabClick() = EventBus.getDefault().post(CreateContactEvent())
    override fun onItemClick(item: Contact) = EventBus.getDefault().post(EditContactEvent(item.id))

    override fun onItemLongClick(item: Contact): Boolean {
        EventBus.getDefault().post(CreateScheduleEvent(item.id, false))
        return true
    }

    override fun onQueryTextSubmit(text: String) = false

    override fun onQueryTextChange(text: String): Boolean {
        query = text
        load()
        return true
    }
}

open class SchedulledListView(private val isSms: Boolean) : ItemListView<ScheduledItem>() {
    override fun items(db: DbHelper) = db.schedules().filter { it.isSms == isSms }
    override fun onFabClick() = EventBus.getDefault().post(CreateScheduleEvent(null, isSms))
    override fun onItemClick(item: ScheduledItem) = EventBus.getDefault().post(EditScheduleEvent(item.id))
}

class SchedulledCallListView : SchedulledListView(false)

class SchedulledSmsListView : SchedulledListView(true)
