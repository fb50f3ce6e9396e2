/*
 * Provides the Kodein binding for the direct-subject presenter, plus an object accessor that
 * returns that same module.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val directSubjectDistributionPresenterModule = DI.Module("directSubjectDistributionPresenterModule") {
    // provider creates a fresh presenter on every request, and instance() resolves its event bus.
    bind<DirectSubjectDistributionPresenter>() with provider { DirectSubjectDistributionPresenterImpl(instance()) }
}

/**
 * The name DirectSubjectDistributionViewLayout asks for.
 */
object DirectSubjectDistributionPresenterModule {
    fun getModule(): DI.Module = directSubjectDistributionPresenterModule
}
