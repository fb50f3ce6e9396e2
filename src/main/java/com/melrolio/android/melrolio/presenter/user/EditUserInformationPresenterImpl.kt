package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.useredit.UserActions as EditUserInformationView
import java.lang.reflect.Proxy

internal class EditUserInformationPresenterImpl(
        private val editUserBus: BehaviorEventBus<User>,
        private val editIsValidBus: EventBus<ValidationState>,
        private val userInfoStore: MutableValueStore<LoginUserInfo>
) : BasePresenter<EditUserInformationView>(), EditUserInformationPresenter {
    // View stand-in whose calls do nothing
    override fun createView(): EditUserInformationView =
            Proxy.newProxyInstance(EditUserInformationView::class.java.classLoader,
                    arrayOf(EditUserInformationView::class.java), NoopInvocationHandler) as EditUserInformationView

    /**
     * Reads the id from the LoginUserInfo the store holds at the moment of each call, so it
     * follows later changes to the store.
     */
    override fun getUserId() = userInfoStore.value.user.id

    /**
     * Returns the injected instance itself, so every caller shares the same bus object.
     */
    override fun getEditUserBus(): BehaviorEventBus<User> {
        return editUserBus
    }

    override fun getEditIsValidBus(): EventBus<ValidationState> {
        return editIsValidBus
    }

}
