/*
 * Registers ReviewQuestionPresenter in a Kodein module, which is reachable through the module
 * property of an object.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val reviewQuestionPresenterModule = DI.Module("reviewQuestionPresenterModule") {
    // Provider binding, so each retrieval creates a fresh ReviewQuestionPresenterImpl and
    // instances share no state.
    bind<ReviewQuestionPresenter>() with provider { ReviewQuestionPresenterImpl() }
}

/**
 * The form ReviewQuestionActivity reads the module in.
 */
object ReviewQuestionPresenterModules {
    val module get() = reviewQuestionPresenterModule
}
