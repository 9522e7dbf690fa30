package ru.allaro.fakecall

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Contact(val id: Long, val name: String, val number: String) {
    override fun toString() = "$name\n$number"
}

/** A scheduled call or SMS; [time] is in minutes after midnight. */
class ScheduledItem(val id: Long, val contactId: Long, val name: String, val time: Int, val isSms: Boolean, val text: String) {
    override fun toString() = "$name\n%02d:%02d".format(time / 60, time % 60)
}

/** The store of contacts and scheduled items; each call opens the database and closes it again. */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "fakecall.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)")
        db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY, contact INTEGER, time INTEGER, isSms INTEGER, text TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun contacts() = query("SELECT _id, name, number FROM contact ORDER BY name") {
        Contact(it.getLong(0), it.getString(1), it.getString(2))
    }

    fun schedules() = query("SELECT s._id, contact, name, time, isSms, text FROM schedule s JOIN contact c ON c._id = contact ORDER BY time") {
        ScheduledItem(it.getLong(0), it.getLong(1), it.getString(2), it.getInt(3), it.getInt(4) == 1, it.getString(5))
    }

    fun saveContact(id: Long?, name: String, number: String) =
        save("contact", id, ContentValues().apply { put("name", name); put("number", number) })

    fun saveSchedule(id: Long?, contactId: Long, time: Int, isSms: Boolean, text: String) = save("schedule", id,
        ContentValues().apply { put("contact", contactId); put("time", time); put("isSms", isSms); put("text", text) })

    private fun save(table: String, id: Long?, values: ContentValues) {
        if (id == null) writableDatabase.insert(table, null, values)
        else writableDatabase.update(table, values, "_id = ?", arrayOf(id.toString()))
        close()
    }

    private fun <T> query(sql: String, row: (Cursor) -> T) = readableDatabase.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) row(c) else null }.toList()
    }.also { close() }
}
