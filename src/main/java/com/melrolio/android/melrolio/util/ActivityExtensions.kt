/*
 * Small Activity and Intent helpers for lazy view lookup, clipboard copy, color lookup and turning
 * an intent's deep-link extra into the app's URL type.
 */
package com.melrolio.android.melrolio.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * findViewById runs on first access, so the property must not be read before the content view is
 * set.
 */
fun <T : View> Activity.bindView(id: Int) = lazy { findViewById<T>(id) }

fun Activity.copyToClipboard(label: String, value: String) =
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(label, value))

fun Activity.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

/**
 * Without EXTRA_DEEP_LINK the fallback URL is used; toHttpUrl throws on a malformed string.
 */
fun Intent.toDeepLink() =
        getStringExtra("EXTRA_DEEP_LINK")
                .let { it ?: "https://company.example" }
                .let { it.toHttpUrl() }
                .toMelroLioUrl()
