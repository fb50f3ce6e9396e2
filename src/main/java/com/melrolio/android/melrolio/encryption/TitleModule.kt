package com.melrolio.android.melrolio.encryption

import j.a.l0.c
import j.a.l0.d
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val titleModule = DI.Module("titleManagerModule") {
    // One subject instance is shared by every TitleStore, so values posted through one store are
    // visible to all.
    bind<d<String>>("TITLE_SUBJECT") with singleton { c.a1<String>() }
    // A new TitleStore is built on each lookup, but all of them wrap the same singleton subject.
    bind<TitleStore>() with provider { TitleStoreImpl(instance("TITLE_SUBJECT")) }
}
