/*
 * Calls the app's Retrofit APIs through StandInTest's standIn against its seeded data, switching
 * the signed-in user to check each user's permissions and state. Within a test each step depends
 * on the earlier ones, for example a created folder is then renamed, moved into and deleted, so
 * the order of calls is part of the test. ok() is used where a call must succeed, and status()
 * where a status code is checked.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.TagPost
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.ccmp.folder.FolderCreationPost
import com.melrolio.android.melrolio.models.ccmp.folder.FolderPatch
import com.melrolio.android.melrolio.models.ccmp.task.TaskStatus
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.query.SearchSearchQuery
import com.melrolio.android.melrolio.models.search.query.SearchSuggestionQuery
import com.melrolio.android.melrolio.models.search.query.TagsSearchQuery
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the home screen's tabs read: folders, favorites, tags, tasks, search and suggestions. */
class BrowseApiTest : StandInTest() {

    @Test
    fun folderApiCreatesRenamesMovesAndDeletes() {
        standIn.signIn("alice", "Alice#2024")
        val api = standIn.api<FolderAPI>()
        assertEquals(listOf("Documents"), api.getSiteRootFolders().ok().data!!.map { it.name })
        // The first seeded user may not create in this folder (403) but may in the next one, where
        // the result carries edit permission.
        assertEquals(403, api.createFolder(FolderCreationPost(directParentFolderId = "f-policies", name = "Mine")).status())
        val created = api.createFolder(FolderCreationPost(directParentFolderId = "f-training", name = "Onboarding")).ok().data!!
        assertEquals(UserPermissions.EDIT, created.callingContext!!.userPermissions)
        // A name that differs only in case counts as a duplicate (409).
        assertEquals(409, api.createFolder(FolderCreationPost(directParentFolderId = "f-training", name = "onboarding")).status())
        assertEquals("Induction", api.patchFolder(created.id, FolderPatch("Induction")).ok().data!!.name)

        // Another seeded user does the move and the delete with the same api object, so calls go
        // out as whoever signed in last.
        standIn.signIn("ben", "Ben#2024")
        // Moves the document into the new folder. The returned breadcrumbs show the folder's
        // trail.
        val moved = api.moveFolder(created.id, content = listOf(FolderContent(id = "d-visitors", objectType = ObjectType.DOCUMENT))).ok().data!!
        assertEquals(listOf("Training", "Induction"), moved.single().breadcrumbs!!.single().trail!!.map { it.name })
        assertEquals(listOf("Visitor Guide"), api.getFolderContent(created.id).ok().data!!.map { it.name })
        // A folder that still holds content cannot be deleted (409). Moving the document away
        // first lets the delete go through, and the folder is then gone (404).
        assertEquals(409, api.deleteFolder(created.id).status())
        api.moveFolder("f-policies", content = listOf(FolderContent(id = "d-visitors", objectType = ObjectType.DOCUMENT))).ok()
        api.deleteFolder(created.id).ok()
        assertEquals(404, api.getFolder(created.id).status())
    }

    @Test
    fun favoritesTagsAndTasksFollowTheUsersChanges() {
        standIn.signIn("alice", "Alice#2024")
        val favorites = standIn.api<FavoriteAPI>()
        // Favorites come back in a fixed order. Adding one and removing another puts the new one
        // after the one that remains.
        assertEquals(listOf("Visitor Guide", "Safety"), favorites.getFavorites().ok().data!!.map { it.name })
        favorites.favoriteCcmp(CCMPObject(id = "d-handbook", objectType = ObjectType.DOCUMENT)).blockingAwait()
        favorites.unfavoriteCcmp(CCMPObject(id = "d-visitors", objectType = ObjectType.DOCUMENT)).blockingAwait()
        assertEquals(listOf("Safety", "Staff Handbook"), favorites.getFavorites().ok().data!!.map { it.name })

        val tags = standIn.api<TagAPI>()
        val tag = tags.createTag(TagPost("Infection control", "infection-control")).ok().data!!
        // A tag name that differs only in case from an existing one is refused, as with folders.
        assertEquals(409, tags.createTag(TagPost("infection CONTROL")).status())
        // The user who created the tag may not tag this document. Another seeded user may, and a
        // tag search then finds the document.
        assertEquals(403, standIn.api<DocumentAPI>().putTags("d-visitors", listOf(tag.id)).status())
        standIn.signIn("carol", "Carol#2024")
        standIn.api<DocumentAPI>().putTags("d-visitors", listOf(tag.id)).ok()
        assertEquals(listOf("Visitor Guide"), standIn.api<SearchAPI>().searchObservable(TagsSearchQuery(listOf(tag.id))).ok().data!!.results.map { it.result!!.name })

        standIn.signIn("alice", "Alice#2024")
        val tasks = standIn.api<TaskAPI>()
        assertEquals(listOf("Sign Staff Handbook", "Take Fire Safety Test"), tasks.getTasksObservable("never").ok().data!!.map { it.name })
        assertEquals(TaskStatus.SIGNED, tasks.getTasksForDocument("d-visitors").ok().data!!.single().status)
    }

    @Test
    fun searchFiltersByQueryAndPagesThroughItsTransaction() {
        standIn.signIn("alice", "Alice#2024")
        val api = standIn.api<SearchAPI>()
        // A limit of 3 makes the first page hold three matches. The rest come through the
        // transaction id.
        val first = api.searchObservable(SearchSearchQuery(query = "s").apply { limit = 3 }).ok().data!!
        assertEquals(3, first.results.size)
        val results = first.results.toMutableList()
        // Pages with more calls until the total is reached. The 12 distinct ids show that no page
        // repeated a result.
        while (results.size < first.totalNumberOfResults) results += api.moreObservable(SearchQuery.Transaction(first.transactionId!!)).ok().data!!.results
        assertEquals(12, results.map { it.result!!.id }.toSet().size)
        val names = results.map { it.result!!.name }
        assertTrue("Travel Policy" !in names && "Staff Handbook" in names && "Fire Safety Briefing" in names)
        // Highlights mark the matched part with em tags. substringAfter drops the text before the
        // matched word.
        assertEquals(listOf("<em>Hand</em>book"), api.searchObservable(SearchSearchQuery(query = "hand"))
            .ok().data!!.results.first { it.result!!.id == "d-handbook" }.highlights!!.single().fragments!!.map { it.substringAfter("Staff ") })
        assertEquals(404, api.moreObservable(SearchQuery.Transaction("search-unknown")).status())

        val suggestions = standIn.api<SuggestionAPI>().getSuggestions(SearchSuggestionQuery("sa")).ok().data!!.map { it.text }
        // The first suggestion for the prefix is the expected one, and a name that search excluded
        // above is not suggested.
        assertEquals(listOf("Safety"), suggestions.take(1))
        assertTrue(suggestions.none { it == "Travel Policy" })
    }
}
