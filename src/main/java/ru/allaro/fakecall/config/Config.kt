package ru.allaro.fakecall.config

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import ru.allaro.fakecall.DbHelper
import ru.allaro.fakecall.R

/** The app's configuration, read from its resources by [init]. */
object Config {
    var primaryColor = 0
    var primaryDarkColor = 0
    var accentColor = 0
    var callView = ""
    var backgroundImage: Drawable? = null
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
        primaryColor = ContextCompat.getColor(context, R.color.primaryColor)
        primaryDarkColor = ContextCompat.getColor(context, R.color.primaryDarkColor)
        accentColor = ContextCompat.getColor(context, R.color.accentColor)
        callView = context.getString(R.string.callView)
        backgroundImage = ContextCompat.getDrawable(context, R.drawable.background)
    }

    /** Stores the preset contacts. */
    fun applyContacts() {
        val db = DbHelper(context)
        val numbers = context.resources.getStringArray(R.array.contact_numbers)
        context.resources.getStringArray(R.array.contact_names).forEachIndexed { i, name -> db.saveContact(null, name, numbers[i]) }
    }
}
