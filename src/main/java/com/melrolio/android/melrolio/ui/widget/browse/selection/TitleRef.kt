/*
 * Property reference object whose get reads title from a receiver cast to
 * AbstractBrowseTransformer, matching the getTitle signature passed to the superclass.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import com.melrolio.android.melrolio.ui.widget.browse.functionality.AbstractBrowseTransformer
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to AbstractBrowseTransformer.title
private object TitleRef : PropertyReference1Impl(AbstractBrowseTransformer::class.java, "title", "getTitle()Ljava/lang/String;", 0) {
    public override fun get(receiver: Any?): Any? = (receiver as AbstractBrowseTransformer).title
}
