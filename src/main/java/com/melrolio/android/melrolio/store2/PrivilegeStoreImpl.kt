/*
 * Keeps the privilege list in a Subject: onResult pushes a list, observe returns the subject, and
 * value reads its first item.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.ccmp.Privilege
import io.reactivex.Observable
import io.reactivex.subjects.Subject

class PrivilegeStoreImpl(
    private val subject: Subject<List<Privilege>>
) : PrivilegeStore {

    override fun observe(): Observable<List<Privilege>> {
        return subject
    }

    override val value: List<Privilege>
        get() = subject.blockingFirst()

    override fun onResult(result: List<Privilege>) {
        subject.onNext(result)
    }
}
