/*
 * Carries out each group operation by calling the group or security endpoint and reshaping its
 * reply. Single objects pass through the response-wrapper transformer and lists through the list
 * transformer. Replies whose body is not needed go through the body transformer and are then
 * mapped to Unit. No state is kept beyond the injected APIs.
 */
package com.melrolio.android.melrolio.groupmanager

import com.melrolio.android.melrolio.api.DistributionAPI
import com.melrolio.android.melrolio.api.GroupAPI
import com.melrolio.android.melrolio.api.SecurityAPI
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.models.ccmp.group.GroupPatch
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.user.Member
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.response.SingleResponseBodyTransformer
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch

import io.reactivex.Single
import java.io.IOException

class GroupRepositoryImpl(private val distributionApi: DistributionAPI, private val securityApi: SecurityAPI, private val groupApi: GroupAPI) : GroupRepository {

    override fun patchGroup(
        groupId: String,
        groupPatch: GroupPatch
    ): Single<Group> {
        // compose passes the whole Single through ResponseWrapper's transformer, and its output is
        // the Group emitted to the caller.
        return groupApi.patchGroup(groupId, groupPatch)
            .compose(ResponseWrapper.SingleResponseTransformer<Group>())
    }

    // The response body is discarded; callers only need completion.
    override fun deleteGroup(groupId: String): Single<Unit> {
        return groupApi.deleteGroup(groupId)
            .compose(SingleResponseBodyTransformer())
            .map { Unit }
    }

    override fun addGroupMembers(groupId: String, members: List<Member>): Single<Unit> {
        // Uses the same chain as deleteGroup, the body transformer followed by a map to Unit,
        // applied to the posted member list.
        return groupApi.postGroupMembers(groupId, members)
            .compose(SingleResponseBodyTransformer())
            .map { Unit }
    }

    override fun deleteGroupMembers(groupId: String, members: List<Member>): Single<Unit>

 {
        // Removal also sends the member list, so the whole batch goes in one request.
        return groupApi.deleteGroupMembers(groupId, members)
            .compose(SingleResponseBodyTransformer())
            .map { Unit }
    }

    override fun getGroupMembers(groupId: String): Single<List<LinkableCCMPObject>> {
        // The list transformer unwraps the reply into the plain list the caller receives.
        return groupApi.getGroupMembers(groupId)
            .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun getGroupSecurity(groupId: String, query: Query): Single<List<Security>> {
        // Security data comes from the security API rather than the group API, and the query is
        // forwarded unchanged.
        return securityApi.getGroupSecurity(groupId, query)
            .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    /**
     * No transformer is used here; the HTTP status is checked directly, so a 404 reply, for
     * example, fails with IOException "HTTP 404".
     */
    override fun patchGroupSecurity(groupId: String, securityPatches: List<SecurityPatch>): Single<Unit>

 {
        // The value the API returns is replaced by Unit; an unsuccessful response fails the
        // Single.
        return securityApi.patchGroupSecurity(groupId, securityPatches)
            .map { if (!it.isSuccessful) throw IOException("HTTP " + it.code()) }
    }
}
