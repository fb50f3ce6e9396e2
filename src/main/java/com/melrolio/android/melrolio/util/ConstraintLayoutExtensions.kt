/*
 * Builds a ConstraintSet from a layout's current constraints plus caller edits, without applying
 * it.
 */
package com.melrolio.android.melrolio.util

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintLayout.constraintSet(apply: ConstraintSet.() -> Unit) =
        ConstraintSet()
                .apply {
                    // Cloning first keeps every constraint the lambda leaves alone.
                    clone(this@constraintSet)
                    apply(this)
                }

/**
 * Same as [constraintSet].
 */
fun ConstraintLayout.buildConstraintSet(apply: ConstraintSet.() -> Unit) = constraintSet(apply)
