/*
 * Registers in a Kodein module the singletons a test session needs: three publish subjects, one
 * test store and the repository built from them. Every consumer resolving these bindings from the
 * same container shares the same instances.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.api.TestAPI
import com.melrolio.android.melrolio.store2.TestSessionState as TestStore
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val MODULE = DI.Module("testManagerModule") {
    // Untagged, so the untagged instance() for the fourth constructor argument resolves this as
    // the timer subject.
    this.bind<Subject<Long>>() with singleton { PublishSubject.create<Long>() }
    // Tags tie the Unit and Int subjects to the matching constructor parameters by name.
    this.bind<Subject<Unit>>(tag = "next_question_subject") with singleton { PublishSubject.create<Unit>() }
    this.bind<Subject<Int>>(tag = "go_to_question_subject") with singleton { PublishSubject.create<Int>() }
    this.bind<TestStore>() with singleton { TestStore() }
    this.bind<TestSubmissionRepository>() with singleton {
        TestManagerImpl(
                instance<TestAPI>(),
                instance(tag = "next_question_subject"),
                instance(tag = "go_to_question_subject"),
                instance(),
                instance(),
                instance()
        )
    }
}
