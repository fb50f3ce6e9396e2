/*
 * Reports dark mode by masking the night bits of uiMode.
 */
package com.melrolio.android.melrolio.util

import android.content.res.Configuration

val Configuration.isInDarkMode get() = uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
