/*
 * Inflates one app layout in a theme wrapper over a plain Application, checks that the theme's
 * attributes resolve and the layout's views exist, and formats a string resource with two
 * arguments.
 */
package com.melrolio.android.melrolio

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {

    @Test
    fun inflatesAnAppLayoutWithTheAppTheme() {
        // The wrapper applies the app theme, which a plain Application does not carry, so the
        // theme attributes the layout uses can resolve.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val root = FrameLayout(context)
        LayoutInflater.from(context).inflate(R.layout.view_account_about, root, true)

        assertNotNull(root.findViewById<Toolbar>(R.id.toolbar))
        assertNotNull(root.findViewById<TextView>(R.id.appVersionTextView))
        // The format string takes the app name and the version as its two arguments.
        assertEquals("Melrolio version 2", context.getString(R.string.options_app_version, context.getString(R.string.global_app_name), "2"))
    }
}
