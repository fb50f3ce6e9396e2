/*
 * Wraps reading a TransformingProvider's transformer as a Kotlin property reference object.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.widget.browse.functionality.TransformingProvider
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to TransformingProvider.composeBrowseItems
private object ComposeBrowseItemsRef : PropertyReference1Impl(TransformingProvider::class.java, "composeBrowseItems", "getComposeBrowseItems()Lio/reactivex/ObservableTransformer;", 0) {
    /**
     * Reads the value by calling getTransformer on the receiver, cast to TransformingProvider.
     */
    public override fun get(receiver: Any?): Any? = (receiver as TransformingProvider).getTransformer()
}
