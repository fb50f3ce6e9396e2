package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.TaskAPI
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * Binds the signature and test task subjects and the task manager that uses them
 */
val taskManagerModule = DI.Module("taskManagerModule") {
    val signatureSubjectTag = "signature_task_subject"
    val testSubjectTag = "test_task_subject"

    // Each subject is a singleton under its own tag, so every TaskManager built below shares the
    // same two instances.
    bind<j.a.l0.d<Any>>(signatureSubjectTag) with singleton { j.a.l0.c.a1<Any>() }
    bind<j.a.l0.d<Any>>(testSubjectTag) with singleton { j.a.l0.c.a1<Any>() }
    // A provider builds a new TaskManagerImpl on each lookup, but the subjects passed in stay
    // shared.
    bind<TaskManager>() with provider {
        val api: TaskAPI = instance()
        val taskSubject: j.a.l0.d<Any> = instance(signatureSubjectTag)
        val testCaseSubject: j.a.l0.d<Any> = instance(testSubjectTag)
        TaskManagerImpl(api, taskSubject, testCaseSubject)
    }
}
