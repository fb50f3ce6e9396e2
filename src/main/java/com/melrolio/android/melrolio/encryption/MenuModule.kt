package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.store2.IntegerStackHolder
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val menuManagerModule = DI.Module("menuManagerModule") {

    // Tagged so this subject is not confused with other Subject<Int> bindings.
    bind<Subject<Int>>(tag = "MENU_ID_SUBJECT") with singleton { io.reactivex.subjects.PublishSubject.create<Int>() }

    // The stack starts with a single root entry
    bind<IntegerStackHolder>() with singleton {
        // Seeding root id 0 gives popMenu a root entry that it never pops.
        IntegerStackHolder().apply { stack.push(0) }
    }

    // Each request gets a new manager, but state lives in the singleton subject and holder.
    bind<MenuManager>() with provider {
        MenuStackImpl(instance(tag = "MENU_ID_SUBJECT"), instance())
    }
}
