/*
 * Keeps theme colours, the call view name and the background image read from resources. init must
 * run before applyContacts, because the context is lateinit.
 */
package ru.allaro.fakecall.config

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import ru.allaro.fakecall.DbHelper
import ru.allaro.fakecall.R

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

    fun applyContacts() = context.resources.getStringArray(R.array.contacts).forEach {
        // Each entry is "name,number". Fewer than two parts throws, and any parts after the second
        // are ignored.
        val (name, number) = it.split(",")
        // A null id always adds a row, so each call adds the contacts again.
        DbHelper(context).save("contact", null, name, number)
    }
}
