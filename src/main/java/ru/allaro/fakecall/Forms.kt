/*
 * Provides the contact form, the schedule form and the settings screen. Each form looks up the row
 * named by an intent extra and fills its fields from that row. On save, the form passes that row's
 * id back to DbHelper.save, so an edit replaces the row and a missing row (null id) adds a new
 * one.
 */
package ru.allaro.fakecall

import android.os.Bundle
import android.preference.PreferenceActivity
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.*

class CreateContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        val name = findViewById<EditText>(R.id.name)
        val number = findViewById<EditText>(R.id.number)
        // A missing extra gives -1, so the form starts empty and saving adds a contact.
        val contact = DbHelper(this).contacts().find { it.id == intent.getLongExtra("contactId", -1) }
        name.setText(contact?.name)
        number.setText(contact?.number)

        findViewById<View>(R.id.save).setOnClickListener {
            // The template strings turn the Editable fields into Strings, in the order id, name,
            // number.
            DbHelper(this).save("contact", contact?.id, "${name.text}", "${number.text}")
            finish()
        }
    }
}

class CreateEditScheduleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        val contact = findViewById<Spinner>(R.id.contact)
        val time = findViewById<TimePicker>(R.id.time)
        val text = findViewById<EditText>(R.id.text)
        val contacts = DbHelper(this).contacts()
        val item = DbHelper(this).schedules().find { it.id == intent.getLongExtra("scheduleItemId", -1) }
        // When editing, the type and contact come from the stored row. A new item takes them from
        // the extras and falls back to a call with contact -1.
        val isSms = item?.isSms ?: intent.getBooleanExtra("isSms", false)
        val contactId = item?.contactId ?: intent.getLongExtra("contactId", -1)
        contact.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, contacts.map { it.name })
        // indexOfFirst gives -1 when no contact matches, and maxOf turns that into the first
        // contact.
        contact.setSelection(maxOf(0, contacts.indexOfFirst { it.id == contactId }))
        // Only SMS items use the text field, so for calls it is hidden and takes up no space.
        text.visibility = if (isSms) View.VISIBLE else View.GONE
        item?.let {
            time.currentHour = it.time / 60
            time.currentMinute = it.time % 60
            text.setText(it.text)
        }

        findViewById<View>(R.id.save).setOnClickListener {
            // With no contacts the spinner has no valid selection to index, so the form shows a
            // toast and stays open.
            if (contacts.isEmpty()) {
                Toast.makeText(this, "Add a contact first", Toast.LENGTH_SHORT).show()
            } else {
                // For example, 8:05 becomes 8 * 60 + 5 = 485.
                val minutes = time.currentHour * 60 + time.currentMinute
                // The columns are id, contact, time, isSms and text. text is saved even for calls,
                // where it stays hidden.
                DbHelper(this).save("schedule", item?.id, contacts[contact.selectedItemPosition].id, minutes, isSms, "${text.text}")
                finish()
            }
        }
    }
}

class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings)
        // The summary starts as the stored value. The listener keeps the summary in step with the
        // new value and returns true so that value is stored.
        findPreference("layoutType").apply {
            summary = sharedPreferences.getString(key, "")
            setOnPreferenceChangeListener { _, value ->
                summary = "$value"
                true
            }
        }
    }
}
