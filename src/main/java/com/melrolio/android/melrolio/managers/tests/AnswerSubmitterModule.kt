/*
 * Binds AnswerSubmitter to the WorkManager-backed implementation, built anew on each request from
 * an injected Context.
 */
package com.melrolio.android.melrolio.managers.tests

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val answerSubmitterModule = DI.Module("answerSubmitterModule") {

    bind<AnswerSubmitter>() with provider {
        AnswerSubmitterWorkManager(instance())
    }
}
