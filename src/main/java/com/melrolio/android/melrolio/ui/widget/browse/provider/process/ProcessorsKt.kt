/*
 * Joins two processors into a chain that runs this one first, then another.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider.process

internal infix fun Processor.and(another: Processor): Processor {

    return ProcessorChain(listOf(this, another))
}
