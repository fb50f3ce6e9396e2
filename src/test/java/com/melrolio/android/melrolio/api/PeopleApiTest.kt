/*
 * Exercises UserAPI, GroupAPI and SecurityAPI. One login makes changes to itself, and another
 * makes changes to other users, groups and permissions. Changes are proven either by reading them
 * back or by what a later sign-in or request can still do, so each step depends on the ones before
 * it. The password change, for example, is followed by a sign-in with the new password. The
 * security test ends by reading as the affected user, to see that items it lost have become 404.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.authentication.AuthDevice
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.group.GroupPatch
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.AdminUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.Member
import com.melrolio.android.melrolio.models.ccmp.user.PasswordUserPatch
import com.melrolio.android.melrolio.models.ccmp.user.UserPatch
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.security.SecurityPatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** Users, groups and security, as the user and as an admin. */
class PeopleApiTest : StandInTest() {

    @Test
    fun userApiChangesProfilePasswordDevicesAndMemberships() {
        standIn.signIn("alice", "Alice#2024")
        val api = standIn.users
        val info = api.getLoginInfo().ok().data!!
        assertEquals(listOf("alice", "Riverside Clinic"), listOf(info.user.name, info.site.name))
        assertTrue("HUB_SUBSCRIBER" in info.enabledFeatureNames)
        // This call returns a raw JSON object, so the login is read by key rather than through a
        // model class.
        assertEquals("alice", api.getUserInfoObservable().ok().get("login").asString)

        api.patchUserWithId("u-alice", UserPatch(givenName = "Alicia", email = "alicia@riverside.example")).ok()
        assertEquals("Alicia", api.getUserWithContextById("u-alice").ok().data!!.givenName)
        // An email value that is not an address is refused with 400; the valid patch above has
        // already gone through.
        assertEquals(400, api.patchUserWithId("u-alice", UserPatch(email = "not-an-address")).status())
        assertEquals(403, api.patchUserWithId("u-carol", UserPatch(givenName = "Caz")).status())
        // The reply is kept as a raw Response, so its error body can be parsed with the app's Gson
        // into ResponseWrapper to read the message; on success errorBody would be null and the !!
        // would fail the test.
        val weak = api.patchUserPassword("u-alice", PasswordUserPatch("short")).blockingGet()
        val error = standIn.gson.fromJson(weak.errorBody()!!.charStream(), ResponseWrapper::class.java).error!!
        assertTrue(error.messages.single().contains("at least 8 characters"))
        api.patchUserPassword("u-alice", PasswordUserPatch("Riverside#2025")).ok()
        // Signing in with the new password proves the change took effect and replaces the stored
        // token.
        standIn.signIn("alice", "Riverside#2025")

        // The device has to be registered before checkDeviceId and deregistration can find it; an
        // id never registered gives 404.
        api.updateDevice("phone-1", AuthDevice("bio-1", "fcm-1")).ok()
        api.checkDeviceId("phone-1").blockingAwait()
        api.deregisterNotifications("phone-1").ok()
        assertEquals(404, api.deregisterNotifications("phone-2").status())

        standIn.signIn("ben", "Ben#2024")
        // Adding one group and removing another leaves the user in exactly the added group, listed
        // by group name.
        api.postUserMemberships("u-carol", listOf(Membership("g-nurses"))).ok()
        api.deleteUserMemberships("u-carol", listOf(Membership("g-staff"))).ok()
        assertEquals(listOf("Nurses"), api.getUserMemberships("u-carol").ok().data!!.map { it.name })
        // 86,400,000 ms is 24 hours, so the end date lies a day in the past; after that, signing
        // in with that account fails with 400.
        api.patchUserWithIdAsAdmin("u-carol", AdminUserPatch(endDate = Date(System.currentTimeMillis() - 86_400_000))).ok()
        assertEquals(400, standIn.api<AuthenticationAPI>().authenticate("password", "openid", "carol", "Carol#2024", "tenant:demo").status())
    }

    @Test
    fun groupApiChangesMembersNameAndDeletes() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<GroupAPI>()
        // Members mix users and groups, since a group can be a member of another group.
        assertEquals(listOf("u-alice", "u-carol", "g-nurses"), api.getGroup("g-staff").ok().data!!.members.map { it.id })
        api.postGroupMembers("g-nurses", listOf(Member("u-carol"))).ok()
        api.deleteGroupMembers("g-nurses", listOf(Member("u-alice"))).ok()
        assertEquals(listOf("carol"), api.getGroupMembers("g-nurses").ok().data!!.map { it.name })
        assertEquals("Night Nurses", api.patchGroup("g-nurses", GroupPatch("Night Nurses")).ok().data!!.name)
        api.deleteGroup("g-nurses").ok()
        assertEquals(404, api.getGroup("g-nurses").status())
        // Deleting a group also removes it from the groups that listed it as a member.
        assertEquals(listOf("u-alice", "u-carol"), api.getGroup("g-staff").ok().data!!.members.map { it.id })

        standIn.signIn("alice", "Alice#2024")
        // This login may not delete the group and gets 403.
        assertEquals(403, api.deleteGroup("g-staff").status())
    }

    @Test
    fun securityApiGrantsAndTakesAwayWhatAUserSees() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<SecurityAPI>()
        assertEquals(listOf("g-staff" to UserPermissions.VIEW), api.getFolderSecurity("f-policies", Query()).ok().data!!.map { it.subject.id to it.permission })
        // The objectType on the Membership tells the server what kind of id it carries, here a
        // user.
        api.patchFolderSecurity("f-admin", listOf(SecurityPatch(Membership("u-alice", objectType = ObjectType.USER), UserPermissions.VIEW, UserPermissions.VIEW))).ok()
        // sorted() makes the check independent of the order the server returns rows in.
        assertEquals(listOf("f-admin", "f-training"), api.getUserSecurity("u-alice", Query()).ok().data!!.map { it.subject.id }.sorted())
        assertEquals(listOf("u-carol" to UserPermissions.EDIT), api.getDocumentSecurity("d-visitors", Query()).ok().data!!.map { it.subject.id to it.permission })
        // The patch is made from the group's side: the Membership names the document the group
        // gets rights to.
        api.patchGroupSecurity("g-nurses", listOf(SecurityPatch(Membership("d-travel", objectType = ObjectType.DOCUMENT), UserPermissions.EDIT))).ok()
        assertEquals(listOf("d-travel"), api.getGroupSecurity("g-nurses", Query()).ok().data!!.map { it.subject.id })

        standIn.signIn("alice", "Alice#2024")
        val documents = standIn.api<DocumentAPI>()
        // The group's grant reaches the user through membership, so the document now reports EDIT
        // for this login.
        assertEquals(UserPermissions.EDIT, documents.getDocument("d-travel").ok().data!!.documentCallingContext.userPermissions)
        assertEquals(200, standIn.api<FolderAPI>().getFolder("f-admin").status())

        standIn.signIn("ben", "Ben#2024")
        // With no permission given, these patches take the grants away, as the 404s that follow
        // show.
        api.patchUserSecurity("u-alice", listOf(SecurityPatch(Membership("f-admin", objectType = ObjectType.FOLDER)))).ok()
        api.patchDocumentSecurity("d-travel", listOf(SecurityPatch(Membership("g-nurses")))).ok()
        standIn.signIn("alice", "Alice#2024")
        assertEquals(404, standIn.api<FolderAPI>().getFolder("f-admin").status())
        // Once access is gone, the document answers 404, not 403.
        assertEquals(404, documents.getDocument("d-travel").status())
    }
}
