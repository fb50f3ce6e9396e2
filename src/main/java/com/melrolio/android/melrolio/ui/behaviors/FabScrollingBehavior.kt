/*
 * Hides the floating action buttons in the layout while content scrolls forward and shows them on
 * scrolling back, on top of the app bar scrolling behavior. Accepting vertical nested scrolls
 * routes events to onNestedScroll, where getDependencies finds the buttons because layoutDependsOn
 * counts every FloatingActionButton.
 */
package com.melrolio.android.melrolio.ui.behaviors

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabScrollingBehavior : AppBarLayout.ScrollingViewBehavior() {
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean {
        // Axes is a bit mask, so only a purely vertical scroll matches here; with both axes set
        // the parent decides.
        return axes == View.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) =
            super.layoutDependsOn(parent, child, dependency) ||
                    dependency is FloatingActionButton

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int,
                                dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int,
                                consumed: IntArray) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        val dependencies = coordinatorLayout.getDependencies(child).filterIsInstance<FloatingActionButton>()
        // A dyConsumed of 0 changes nothing, and filtering by visibility keeps hide and show from
        // running on buttons already in that state.
        if (dyConsumed > 0) {
            dependencies.filter { it.visibility == View.VISIBLE }.forEach { it.hide() }
        } else if (dyConsumed < 0) {
            dependencies.filter { it.visibility != View.VISIBLE }.forEach { it.show() }
        }
    }
}
