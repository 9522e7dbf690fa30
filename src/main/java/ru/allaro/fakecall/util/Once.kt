package ru.allaro.fakecall.util

import android.content.SharedPreferences

/** Runs [block] only the first time that it is called with [key], and records that it ran. */
fun SharedPreferences.once(key: String, block: () -> Unit) {
    if (!getBoolean(key, false)) {
        block()
        edit().putBoolean(key, true).apply()
    }
}
