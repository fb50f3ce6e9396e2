/*
 * Binds the inherited-subject presenter in Kodein and exposes the same module through an object
 * accessor.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val inheritedSubjectDistributionPresenterModule = DI.Module("inheritedSubjectDistributionPresenterModule") {
    // No instance() lookup is needed because the constructor takes no arguments, and provider
    // builds a new presenter each time.
    bind<InheritedSubjectDistributionPresenter>() with provider { InheritedSubjectDistributionPresenterImpl() }
}

/**
 * The name InheritedSubjectDistributionViewLayout asks for.
 */
object InheritedSubjectDistributionPresenterModule {
    fun getModule(): DI.Module = inheritedSubjectDistributionPresenterModule
}
