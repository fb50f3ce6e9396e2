/*
 * Runs the browse tabs' providers and repositories against a fresh StandIn for each test, signed
 * in before any API call and stopped afterwards. Each test builds a repository on `standIn.api()`
 * and wraps it in a provider or provider stack. `loadedItems` then triggers a load and reads the
 * resulting item list. `names` flattens that list to the object, task or result names, dropping
 * title and empty items, so whole lists can be compared at once.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.encryption.FavoritesManagerImpl
import com.melrolio.android.melrolio.encryption.FolderRepositoryImpl
import com.melrolio.android.melrolio.encryption.ObjectSupport
import com.melrolio.android.melrolio.encryption.SearchRepositoryImpl
import com.melrolio.android.melrolio.encryption.SuggestionRepositoryImpl
import com.melrolio.android.melrolio.encryption.TaskRepository
import com.melrolio.android.melrolio.encryption.TasksDue
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.store.LoginUserInfoStore
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.EmptyViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.HiddenTitleViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchSuggestionViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchResultViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.FavoritesBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.TaskBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.exception.NavigateUpFromRootException
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.CcmpItemProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.FavoriteProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.TaskSubjectUpdateHandler
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.and
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SuggestionDataProvider
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** The browse tabs' data providers and repositories against the server stand-in, signed in as alice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrowseProvidersTest {
    private lateinit var standIn: StandIn
    /**
     * The same context keys the favorites stack and the documents stack in each registry that
     * receives it.
     */
    private val context = BrowseContext("browse_view_layout")

    @Before
    fun start() {
        standIn = StandIn()
        standIn.signIn("alice", "Alice#2024")
    }

    @After
    fun stop() = standIn.stop()

    /**
     * A new search repository is built on each call.
     */
    private fun search() = SearchRepositoryImpl(standIn.api())

    /**
     * The load is awaited before the data is read, so the first emission read already holds the
     * loaded items.
     */
    private fun BaseBrowseProvider.loadedItems(): List<BrowseViewItem<*>> {
        requestMore().blockingAwait()
        return observeData().blockingFirst().browseItems
    }

    /**
     * Items whose value is neither an object nor a task, and which are not search results, map to
     * null and are dropped. For example, the title item and EmptyViewItem leave no name.
     */
    private fun List<BrowseViewItem<*>>.names() = mapNotNull { item ->
        when (val value = item.value) {
            is ICCMPObject -> value.name
            is Task -> value.name
            else -> (item as? SearchResultViewItem)?.value?.result?.name
        }
    }

    @Test
    fun searchListsTheMatchingObjectsAndAnUnmatchedTextOnlyItsTitle() {
        // The processor factory receives the provider being built, so the favorites processor can
        // refer to it, and `and` chains it with the item processor.
        fun searchFor(text: String) = SuggestionDataProvider(
            SuggestionRepositoryImpl(standIn.api()), search(), SearchDataProviderConfig(text)
        ) { provider -> FavoriteProcessor(provider) and CcmpItemProcessor() }.loadedItems()

        val hand = searchFor("hand")
        // The first item is always the hidden title that carries the searched text.
        assertEquals(HiddenTitleViewItem("hand"), hand.first())
        assertEquals(listOf("Hand Hygiene Procedure", "Staff Handbook"), hand.names())
        // Every item after the title is a search result; there is no suggestion or empty item in
        // this case.
        assertTrue(hand.drop(1).all { it is SearchResultViewItem })
        // A title alone is what BrowseViewLayout shows as the no-results state.
        assertEquals(listOf(HiddenTitleViewItem("zebra")), searchFor("zebra"))
        // A text that finds nothing but is near a name lists that name as a suggestion.
        assertEquals(listOf(HiddenTitleViewItem("handbok"), EmptyViewItem, SearchSuggestionViewItem("Staff Handbook")), searchFor("handbok"))
    }

    @Test
    fun unbookmarkingRemovesTheRowFromTheBookmarksTabAndBookmarkingSavesIt() {
        // One registry is shared by the favorites manager and the tab. After a removal the tab's
        // data changes through it without another load request.
        val registry = NavMapRegistry()
        val favorites = FavoritesManagerImpl(standIn.api(), registry, LoginUserInfoStore(BehaviorSubject.createDefault(LoginUserInfo())))
        // This fetches the provider stack registered under this key for this context.
        val tab = registry.getProvider(context, "PROVIDER_FAVORITES")
        tab.pushProvider(FavoritesBrowseProvider(favorites, "Bookmarks") { FavoriteProcessor(it) and CcmpItemProcessor() }).blockingAwait()
        assertEquals(listOf("Visitor Guide", "Safety"), tab.loadedItems().names())

        // Only the id, type and name are set; the removal and the later favorite check both go by
        // the id.
        val guide = CCMPObject("d-visitors", objectType = ObjectType.DOCUMENT, name = "Visitor Guide")
        favorites.removeFavorite(guide).blockingAwait()
        // No new request is made here; the shown list already lacks the removed row.
        assertEquals(listOf("Safety"), tab.observeData().blockingFirst().browseItems.names())
        assertFalse(favorites.isFavorite("d-visitors").blockingGet())

        favorites.addFavorite(guide).blockingAwait()
        assertTrue(favorites.isFavorite("d-visitors").blockingGet())
        // The re-added bookmark comes back at the end of the list rather than in its old place.
        assertEquals(listOf("Safety", "Visitor Guide"), favorites.getFavorites().blockingGet().map { it.name })
    }

    @Test
    fun dueTasksPutDatedSignaturesFirstAndGroupWhatOnlyTheDesktopSiteDoes() {
        // The due value is epoch milliseconds, and null leaves the task undated.
        fun task(id: String, due: Long?) = Task(id = id, dueOn = due?.let(::Date))
        // The supported group is filled in due order, with 100 before 300, followed by the tasks
        // that have no due date. Unsupported tasks are kept apart, so the result is january,
        // march, undated.
        val due = TasksDue.fromTaskMap(mapOf(
            ObjectSupport.UNSUPPORTED to listOf(task("test", 1)),
            ObjectSupport.SUPPORTED_NO_DUE_DATE to listOf(task("undated", null)),
            ObjectSupport.SUPPORTED to listOf(task("march", 300), task("january", 100))
        ))
        assertEquals(listOf("january", "march", "undated"), due.supportedTasks.map { it.id })
        assertEquals(listOf("test"), due.unsupportedTasks.map { it.id })

        // Neither subject emits in this test, so only the repository's own load feeds the
        // provider.
        val tasks = TaskRepository(standIn.api(), PublishSubject.create(), PublishSubject.create())
        // The rows are the title, one TaskViewItem per supported due task, and a single grouped
        // item holding every unsupported task.
        val rows = TaskBrowseProvider(tasks, "Tasks", TaskSubjectUpdateHandler()).loadedItems()
        assertEquals(HiddenTitleViewItem("Tasks"), rows[0])
        assertEquals("Sign Staff Handbook", (rows[1] as BrowseViewItem.TaskViewItem).value.name)
        assertEquals(listOf("Take Fire Safety Test"), (rows[2] as BrowseViewItem.UnsupportedTasksGroupedViewItem).value.map { it.name })
        // Three rows confirm that the server has exactly one supported task and that all
        // unsupported tasks share one group row.
        assertEquals(3, rows.size)
    }

    @Test
    fun backFromAnOpenedFolderShowsItsParentAndStopsAtTheRoot() {
        // A replay subject keeps the events, so the root-folder event published during the open is
        // still read after it.
        val events = ReplaySubject.create<BrowseAction>()
        // The same API object is passed for each of the three parameters the repository takes.
        val folders = FolderRepositoryImpl(standIn.api(), standIn.api(), standIn.api(), NavMapRegistry())
        // Each folder gets its own provider and processor, but all of them publish to the one
        // event bus.
        fun folder(id: String, name: String) = DocumentDataProvider(
            folders, search(), DocumentDataProviderConfig(id, name, context), { CcmpItemProcessor() }, EventBus(events)
        )
        // The stack comes from a registry separate from the folder repository's.
        val stack = NavMapRegistry().getProvider(context, "PROVIDER_DOCUMENTS")
        // The documents tab starts at the site's documents root (a blank parent id).
        openProvider(stack, folder("", "Documents")).blockingGet()
        // The blank id is resolved to the site's root folder, which is reported through a
        // FetchedRootFolder event.
        assertEquals("site-root", (events.blockingFirst() as BrowseAction.FetchedRootFolder).rootFolder.id)
        val top = stack.observeData().blockingFirst().browseItems.names()
        assertEquals(listOf("Policies", "Training"), top)

        openProvider(stack, folder("f-policies", "Policies")).blockingGet()
        // Opening a folder pushes onto the stack instead of replacing the root, so its size is now
        // 2.
        assertEquals(2, stack.getStackSize())
        assertEquals(listOf("Safety", "Staff Handbook", "Visitor Guide"), stack.observeData().blockingFirst().browseItems.names())

        // Going up pops the folder's provider, and the root provider's earlier items are shown
        // again.
        stack.navigateUp().blockingAwait()
        assertEquals(top, stack.observeData().blockingFirst().browseItems.names())
        // At the root, going up completes with NavigateUpFromRootException, which `blockingGet` on
        // the Completable returns instead of throwing. The stack keeps its single provider.
        assertTrue(stack.navigateUp().blockingGet() is NavigateUpFromRootException)
        assertEquals(1, stack.getStackSize())
    }
}
