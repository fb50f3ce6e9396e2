/*
 * Registers GradedTestPresenterImpl in a Kodein module and exposes that module through an object
 * property.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val gradedTestPresenterModule = DI.Module("gradedTestPresenterModule") {
    // Singleton binding: one presenter per DI container, created on first retrieval; both
    // constructor arguments must be bound there or retrieval fails.
    bind<GradedTestPresenter>() with singleton {
        GradedTestPresenterImpl(instance(), instance())
    }
}

/**
 * The form GradedTestActivity reads the module in.
 */
object GradedTestPresenterModules {
    val module get() = gradedTestPresenterModule
}
