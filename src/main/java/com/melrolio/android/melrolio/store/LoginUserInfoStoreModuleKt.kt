/*
 * Binds one LoginUserInfoStore per DI container to MutableValueStore<LoginUserInfo>. It is seeded
 * with a default LoginUserInfo so that value does not block before the first update.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

private val loginUserInfoStoreModule = DI.Module("loginUserInfoStore") {
    bind<MutableValueStore<LoginUserInfo>>() with singleton { LoginUserInfoStore(BehaviorSubject.createDefault(LoginUserInfo())) }
}

fun getLoginUserInfoStoreModule(): DI.Module {
    return loginUserInfoStoreModule
}
