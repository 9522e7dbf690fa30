/*
 * Runs block only while the flag is unset, and sets it afterwards.
 */
package ru.allaro.fakecall.util

import android.content.SharedPreferences

fun SharedPreferences.once(key: String, block: () -> Unit) {
    if (!getBoolean(key, false)) {
        block()
        edit().putBoolean(key, true).apply()
    }
}
