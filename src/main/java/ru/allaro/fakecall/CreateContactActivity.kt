package ru.allaro.fakecall

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText

/** Adds a contact, or edits the one whose id is the extra "contactId". */
class CreateContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        val name = findViewById<EditText>(R.id.name)
        val number = findViewById<EditText>(R.id.number)
        val db = DbHelper(this)
        val contactId = if (intent.hasExtra("contactId")) intent.getLongExtra("contactId", 0) else null

        db.contacts().find { it.id == contactId }?.let {
            name.setText(it.name)
            number.setText(it.number)
        }

        findViewById<View>(R.id.save).setOnClickListener {
            if (name.text.isBlank()) {
                name.error = getString(R.string.name_required)
            } else {
                db.saveContact(contactId, name.text.toString(), number.text.toString())
                finish()
            }
        }
    }
}
