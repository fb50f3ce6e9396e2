/*
 * Property delegates and helpers that let a Fragment reach its views, colors and a height from
 * resources, each looked up again on every read instead of being cached.
 */
package com.melrolio.android.melrolio.util

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T : View> Fragment.bindFragmentView(@IdRes id: Int) =
    object : ReadOnlyProperty<Fragment, T> {
        // view!! throws if read before the fragment's view is created or after it is destroyed.
        override fun getValue(thisRef: Fragment, property: KProperty<*>): T = view!!.findViewById(id)
    }

/**
 * activity!! throws while the fragment is not attached.
 */
fun Fragment.contextColor(@ColorRes id: Int): Int = ContextCompat.getColor(activity!!, id)

fun Fragment.peekHeightDelegate() =
    object : ReadOnlyProperty<Fragment, Int> {
        // Reads the fragment's resources on every access, so it needs an attached fragment.
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Int = resources.peekingHeight
    }

/**
 * Same as [bindFragmentView].
 */
fun <T : View> Fragment.bindView(@IdRes id: Int) = bindFragmentView<T>(id)
