/*
 * Declares what the parent user screen's presenter supplies: loading and saving a user,
 * privileges, the profile-editing setting, the shared edit buses and analytics tracking calls.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.useredit.UserDetailView as UserParentView
import io.reactivex.Single

interface UserParentPresenter : MvpPresenter<UserParentView> {
    fun getPrivileges(): List<Privilege>

    /**
     * asAdmin chooses between the admin update path and the ordinary profile update path.
     */
    fun updateUser(user: User, asAdmin: Boolean): Single<User>
    fun loadUser(userId: String): Single<User>

    fun getUserId(): String
    fun getEditUserBus(): BehaviorEventBus<User>
    fun getEditIsValidBus(): EventBus<ValidationState>

    fun isProfileEditingAllowed(): Boolean

    fun trackContactEditing(enabling: Boolean)
    fun trackAdminEditing(enabling: Boolean)
    fun trackEdit()
}
