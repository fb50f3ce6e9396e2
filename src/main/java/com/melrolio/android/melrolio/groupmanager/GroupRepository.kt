/*
 * Declares the group operations the app calls. Each returns an RxJava Single that emits once: the
 * patched group, a list of members or security entries, or Unit when only completion matters.
 */
package com.melrolio.android.melrolio.groupmanager

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.models.ccmp.group.GroupPatch
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.user.Member
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch

import io.reactivex.Single

/**
 * Repository to get/post/patch/delete groups and group-related information.
 */
interface GroupRepository {
    fun patchGroup(groupId: String, groupPatch: GroupPatch): Single<Group>
    /**
     * Emits Unit on success, and any failure arrives on the Single's error path.
     */
    fun deleteGroup(groupId: String): Single<Unit>
    fun addGroupMembers(groupId: String, members: List<Member>): Single<Unit>
    fun deleteGroupMembers(groupId: String, members: List<Member>): Single<Unit>
    fun getGroupSecurity(groupId: String, query: Query): Single<List<Security>>
    fun patchGroupSecurity(groupId: String, securityPatches: List<SecurityPatch>): Single<Unit>
    /**
     * Members come back as LinkableCCMPObject, unlike the Member lists that the add and delete
     * calls take.
     */
    fun getGroupMembers(groupId: String): Single<List<LinkableCCMPObject>>
}
