/*
 * Binds two tagged PublishSubject singletons and a TagsProvider that is built as a TaskRepository
 * over the task API and both subjects. The subjects are singletons but the repository is a
 * provider, so every new repository shares the same two subjects.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.TaskAPI
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * Binds the signature and test task subjects and the task manager that uses them
 */
val taskManagerModule = DI.Module("taskManagerModule") {
    // The tags keep the two Subject<Any> bindings apart, so binding and lookup must use identical
    // strings.
    val signatureSubjectTag = "signature_task_subject"
    val testSubjectTag = "test_task_subject"

    bind<Subject<Any>>(signatureSubjectTag) with singleton { PublishSubject.create<Any>() }
    bind<Subject<Any>>(testSubjectTag) with singleton { PublishSubject.create<Any>() }
    bind<TagsProvider>() with provider {
        val api: TaskAPI = instance()
        val taskSubject: Subject<Any> = instance(signatureSubjectTag)
        val testCaseSubject: Subject<Any> = instance(testSubjectTag)
        TaskRepository(api, taskSubject, testCaseSubject)
    }
}
