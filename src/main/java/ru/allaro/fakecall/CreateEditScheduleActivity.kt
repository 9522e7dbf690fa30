package ru.allaro.fakecall

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.*

/**
 * Schedules a call, or an SMS with the extra "isSms", for a stored contact, preselected from the extra
 * "contactId". With the extra "scheduleItemId" it edits that item, keeping its kind.
 */
class CreateEditScheduleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        val contact = findViewById<Spinner>(R.id.contact)
        val time = findViewById<TimePicker>(R.id.time)
        val text = findViewById<EditText>(R.id.text)
        val db = DbHelper(this)
        val contacts = db.contacts()
        val itemId = if (intent.hasExtra("scheduleItemId")) intent.getLongExtra("scheduleItemId", 0) else null
        val item = db.schedules().find { it.id == itemId }
        val isSms = item?.isSms ?: intent.getBooleanExtra("isSms", false)
        val contactId = item?.contactId ?: intent.getLongExtra("contactId", 0)

        contact.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, contacts.map { it.name })
        contact.setSelection(maxOf(0, contacts.indexOfFirst { it.id == contactId }))
        text.visibility = if (isSms) View.VISIBLE else View.GONE
        item?.let {
            time.currentHour = it.time / 60
            time.currentMinute = it.time % 60
            text.setText(it.text)
        }

        findViewById<View>(R.id.save).setOnClickListener {
            if (contacts.isEmpty()) {
                Toast.makeText(this, R.string.no_contact, Toast.LENGTH_SHORT).show()
            } else {
                val minutes = time.currentHour * 60 + time.currentMinute
                db.saveSchedule(itemId, contacts[contact.selectedItemPosition].id, minutes, isSms, text.text.toString())
                finish()
            }
        }
    }
}
