/*
 * Stores contacts and their scheduled calls and SMS in SQLite and reads them back as Contact and
 * ScheduledItem objects. Every read or write opens the database, runs one statement and then
 * closes the helper, so callers can make a new DbHelper for each call. schedules joins each
 * schedule row to its contact to pick up the name.
 */
package ru.allaro.fakecall

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Contact(val id: Long, val name: String, val number: String) {
    override fun toString() = "$name\n$number"
}

class ScheduledItem(val id: Long, val contactId: Long, val time: Int, val isSms: Boolean, val text: String, val name: String) {
    /**
     * time counts minutes after midnight, so 485 shows as "08:05".
     */
    override fun toString() = "$name\n%02d:%02d".format(time / 60, time % 60)
}

/** Contacts, and calls and SMS scheduled for them at minutes after midnight. */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "fakecall.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)")
        db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY, contact INTEGER, time INTEGER, isSms INTEGER, text TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun contacts() = query("SELECT * FROM contact ORDER BY name") { Contact(it.getLong(0), it.getString(1), it.getString(2)) }

    /**
     * The inner join drops schedule rows whose contact id matches no contact, and column 5 is the
     * contact's name.
     */
    fun schedules() = query("SELECT s.*, name FROM schedule s JOIN contact c ON c._id = contact") {
        ScheduledItem(it.getLong(0), it.getLong(1), it.getInt(2), it.getInt(3) == 1, it.getString(4), it.getString(5))
    }

    /** Stores a row in column order: a null id adds it, another replaces that row. */
    fun save(table: String, vararg values: Any?) {
        // The arguments must follow the table's column order with the id first. A null id lets
        // SQLite pick a new _id, and an existing id replaces that row.
        writableDatabase.execSQL("INSERT OR REPLACE INTO $table VALUES (${values.joinToString { "?" }})", values)
        close()
    }

    /**
     * The sequence stops at the first null, so row must never return null. use closes the cursor
     * before the helper is closed.
     */
    private fun <T> query(sql: String, row: (Cursor) -> T) = readableDatabase.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) row(c) else null }.toList()
    }.also { close() }
}
