/*
 * Binds a single PrivilegeStoreImpl whose subject starts with an empty list.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.ccmp.Privilege
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI.Module
import org.kodein.di.bind
import org.kodein.di.singleton

val userPrivilegeStoreModule = Module(name = "userPrivilegeStoreModule") {
    bind<PrivilegeStore>() with singleton {
        // The empty seed lets value's blockingFirst return at once before any onResult, instead of
        // blocking.
        val privilegesSubject = BehaviorSubject.createDefault(emptyList<Privilege>())
        PrivilegeStoreImpl(
            subject = privilegesSubject
        )
    }
}
