/*
 * Registers the TouchListener in Kodein; provider builds a new ScrollTouchHandler on each request,
 * given the gesture event bus resolved from DI.
 */
package com.melrolio.android.melrolio.scroll

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentFullScreenHelperModule = DI.Module(name = "documentFullScreenHelperModule") {
    bind<TouchListener>() with provider { ScrollTouchHandler(instance()) }
}

/** What the document fragments import: the module above. */
object FullScreenModule {
    fun getModule() = documentFullScreenHelperModule
}
