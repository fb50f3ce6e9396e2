/*
 * Registers the TestPresenter binding with Kodein dependency injection.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val testRootModule = DI.Module("testRootModule") {
    // Each retrieval builds a new TestPresenter, resolving all four constructor dependencies by
    // type.
    bind<TestPresenter>() with provider { TestPresenter(instance(), instance(), instance(), instance()) }
}
