/*
 * Shorthand reads with fixed defaults and single-key writes, each write going through the edit
 * helper.
 */
package com.melrolio.android.melrolio.util

import android.annotation.SuppressLint
import android.content.SharedPreferences

/**
 * Inside the lambda, clear() resolves to Editor.clear, so it does not call itself.
 */
fun SharedPreferences.clear() = edit { clear() }

fun SharedPreferences.getBoolean(key: String) =
        getBoolean(key, false)

fun SharedPreferences.getString(key: String) =
        getString(key, "") ?: ""

fun SharedPreferences.putBoolean(key: String, value: Boolean) =
        edit { putBoolean(key, value) }

fun SharedPreferences.putInt(key: String, value: Int) =
        edit { putInt(key, value) }

fun SharedPreferences.putLong(key: String, value: Long) =
        edit { putLong(key, value) }

fun SharedPreferences.putString(key: String, value: String) =
        edit { putString(key, value) }

fun SharedPreferences.remove(key: String) =
        edit { remove(key) }

@SuppressLint("CommitPrefEdits")
fun SharedPreferences.edit(func: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.func()
    // apply updates memory at once, writes to disk in the background and reports no failure.
    editor.apply()
}
