/*
 * Resolves theme attributes to colors, reads a managed-configuration restriction and reports dark
 * mode for a Context.
 */
package com.melrolio.android.melrolio.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.RestrictionsManager
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.melrolio.android.melrolio.R

@SuppressLint("ResourceType")
@ColorInt
fun Context.getColorForReference(attr: Int): Int {
    val refTypedValue = TypedValue()
    // If the attribute is unset, resourceId stays 0 and getColor fails.
    theme.resolveAttribute(attr, refTypedValue, true)
    return ContextCompat.getColor(this, refTypedValue.resourceId)
}

/**
 * Returns an empty string when no restriction is set for the key.
 */
fun Context.getLockedSiteKey(): String {
    return getRestrictionsManager()
            .applicationRestrictions
            .getString(getString(R.string.restriction_site_key_lock_key))
            .orEmpty()
}

private fun Context.getRestrictionsManager() =
        getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

val Context.isInDarkMode get() = resources.configuration.isInDarkMode

@ColorInt
fun Context.resolveColorAttr(attr: Int) =
        resolveThemeAttr(attr)
                .run { if (resourceId != 0) ContextCompat.getColor(this@resolveColorAttr, resourceId) else data }

fun Context.resolveThemeAttr(attr: Int) =
        TypedValue().apply { theme.resolveAttribute(attr, this, true) }
