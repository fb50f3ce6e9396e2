/*
 * Kodein module holding one PublishSubject of strings per container, tagged TITLE_SUBJECT. Every
 * title store it provides is built around that same shared subject.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val titleModule = DI.Module("titleManagerModule") {
    bind<Subject<String>>("TITLE_SUBJECT") with singleton { PublishSubject.create<String>() }
    bind<TitleStore>() with provider { TitleStoreImpl(instance("TITLE_SUBJECT")) }
}
