/*
 * Declares the user operations the app relies on. Privileges are read synchronously. Every other
 * call returns an RxJava Single and covers updating, reading and expiring users, along with their
 * memberships and security entries.
 */
package com.melrolio.android.melrolio.user

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import io.reactivex.Single

internal interface UserRepository {

    /**
     * Not wrapped in a Single, so callers get a value at once without subscribing.
     */
    fun getPrivileges(): List<Privilege>

    /**
     * The admin and profile updates differ in which user fields the implementation sends.
     */
    fun updateUserAsAdmin(user: User): Single<User>
    fun updateUserProfile(user: User): Single<User>
    fun updateUserPassword(userId: String, password: String): Single<User>

    /**
     * Removes the listed memberships; the Single carries no data, only completion or failure.
     */
    fun deleteUserMemberships(userId: String, memberships: List<Membership>): Single<Unit>

    // admin only
    fun expireUser(userId: String): Single<User>

    fun getLoginInfo(): Single<LoginUserInfo>

    fun getUserById(userId: String): Single<User>
    fun getUserMemberships(userId: String): Single<List<LinkableCCMPObject>>
    fun getUserSecurity(userId: String, query: Query): Single<List<Security>>
    fun patchUserSecurity(userId: String, securityPatches: List<SecurityPatch>): Single<Unit>
    fun postUserMemberships(userId: String, memberships: List<Membership>): Single<Unit>
}
