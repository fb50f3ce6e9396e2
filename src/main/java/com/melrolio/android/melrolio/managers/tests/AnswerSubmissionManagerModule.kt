/*
 * Registers a Kodein module that keeps one AnswerCache and two RxJava publish subjects as
 * singletons, and builds a new AnswerSubmissionManagerImpl on every request from five instances
 * resolved by type.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.store2.AnswerCache
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val answerSubmissionManagerModule = DI.Module("answerSubmissionManagerModule") {

    bind<AnswerCache>() with singleton {
        AnswerCache()
    }

    // The two subjects are told apart only by their generic pair types, and as PublishSubjects
    // they emit only to subscribers already attached.
    bind<Subject<Pair<String, Pair<String, AnswerStatus>>>>() with singleton {
        PublishSubject.create<Pair<String, Pair<String, AnswerStatus>>>()
    }

    bind<Subject<Pair<String, AnswerStatus>>>() with singleton {
        PublishSubject.create<Pair<String, AnswerStatus>>()
    }

    bind<AnswerSubmissionManager>() with provider {
        AnswerSubmissionManagerImpl(
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
}
