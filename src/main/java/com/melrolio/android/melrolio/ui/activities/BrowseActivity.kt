/*
 * Runs the main browse screen: bottom-navigation tabs, a toolbar with search, add and account
 * menus, two search overlays shown with a circular reveal, an unsupported-tasks panel and a create
 * button, and it routes selections to other activities. Callbacks from the presenter and widgets
 * are pushed into Rx subjects, and subscriptions set up in onCreate handle them on the main
 * thread. The current tab and view state live in BehaviorSubjects, so their latest value can be
 * read, replayed and saved. A stack of folders tracks the documents path, starting from the root
 * folder once it is fetched. Back presses close whichever overlay the view state names; otherwise
 * they step back in the browse layout until it reports it cannot go further, and then the activity
 * closes.
 */
package com.melrolio.android.melrolio.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.UserEvent as GlobalEvent
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.routing.RoutedUrl
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubAddProviderActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubInvitationActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubViewerActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentViewerActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderDeletionActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderManagementActivity
import com.melrolio.android.melrolio.browse.overflow.BrowseDocumentOverflowSheet
import com.melrolio.android.melrolio.browse.overflow.BrowseFolderOverflowFragment
import com.melrolio.android.melrolio.browse.overflow.BrowseGroupOverflowFragment
import com.melrolio.android.melrolio.browse.overflow.BrowseUserOverflowSheet
import com.melrolio.android.melrolio.browse.overflow.StorageProviderOverflowFragment
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.presenter.document.BrowseContract as BrowsePresenter
import com.melrolio.android.melrolio.presenter.document.module as browsePresenterModule
import com.melrolio.android.melrolio.presentation.browse.BrowseView
import com.melrolio.android.melrolio.presentation.browse.ViewState as BrowseViewState
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2.Action as BrowseViewAction
import com.melrolio.android.melrolio.ui.widget.browse.menu.ContentHubSearchViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.menu.SearchViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.search.BrowseToolbarLayout
import com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks.UnsupportedTasksLayoutView
import com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks.UnsupportedTasksViewLayout
import com.melrolio.android.melrolio.util.animateClose
import com.melrolio.android.melrolio.util.animateOpen
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.createCircularReveal
import com.melrolio.android.melrolio.util.dpToPx
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import com.melrolio.android.melrolio.util.toMelroLioUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.Stack
import kotlin.math.max

/**
 * Implements BrowseView so the presenter can push events into it, and also handles widget
 * callbacks, overflow sheets, deep links and child-activity results.
 */
class BrowseActivity : BaseMvpActivity<BrowseView, BrowsePresenter>(), BrowseView {

    /**
     * Lives from onCreate until onDestroy; it holds every long-lived stream, including the
     * deferred provider-tab switch.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Holds only the global-event stream, which is added in onResume and cleared in onPause, so
     * user events that arrive while paused are not handled.
     */
    private val resumeSubscriptions = CompositeDisposable()

    /**
     * A PublishSubject keeps no value, so browse events sent before subscribeBrowseEvents runs, or
     * after the subscriptions are cleared, are dropped.
     */
    private val browseEventSubject = PublishSubject.create<BrowseEvent>()
    private val viewEventSubject = PublishSubject.create<BrowseView.ViewEvent>()
    /**
     * Has no default, but restoreState always emits a tab in onCreate, so later reads of value and
     * blockingFirst find one; late subscribers get the current tab replayed.
     */
    private val browseNavigationEventSubject = BehaviorSubject.create<BrowseView.BrowseNavigationEvent>()
    /**
     * Starts at ROOT, so currentViewState's blockingFirst returns at once and never waits.
     */
    private val browseViewStateSubject = BehaviorSubject.createDefault(BrowseViewState.STATE_VIEW_STATE_ROOT)

    private val bottomNavigation by bindView<BottomNavigationView>(R.id.browse_bottom_navigation)
    private val toolbarLayout by bindView<BrowseToolbarLayout>(R.id.browse_toolbar_layout)
    private val browseViewLayout by bindView<BrowseViewLayout>(R.id.browse_view_layout)
    private val searchView by bindView<SearchViewLayout>(R.id.browse_search_view)
    private val fabCreate by bindView<FloatingActionButton>(R.id.fab_create)
    private val fabNewFolder by bindView<FloatingActionButton>(R.id.fab_new_folder)
    private val fabOverlay by bindView<View>(R.id.fab_overlay)
    private val container by bindView<View>(R.id.container)
    private val progressBar by bindView<View>(R.id.browse_progress_bar_view)

    private val gson by instance<Gson>()

    /**
     * Feeds subscribeRootFolder and canEditFolder; it is empty until a FetchedRootFolder browse
     * event arrives.
     */
    private val rootFolderSubject = BehaviorSubject.create<Folder>()
    /**
     * Bottom item is the root folder and the top is the folder last opened; pushFolder adds to it
     * and popFolder removes from it.
     */
    private val currentFolderStack = Stack<Folder>()

    private val globalEventSubject = PublishSubject.create<GlobalEvent>()

    /**
     * Maps each bottom tab to a navigation event and returns true so the bar marks the item
     * selected; any other item id throws.
     */
    private val bottomNavigationListener = { menuItem: MenuItem ->
        val tab = when (menuItem.itemId) {
            R.id.browse_bookmarks_tab -> BrowseView.BrowseNavigationEvent.FAVORITES
            R.id.browse_content_hub_tab -> BrowseView.BrowseNavigationEvent.CONTENT_HUB
            R.id.browse_documents_tab -> BrowseView.BrowseNavigationEvent.DOCUMENTS
            R.id.browse_tasks_tab -> BrowseView.BrowseNavigationEvent.TASKS
            R.id.browse_users_tab -> BrowseView.BrowseNavigationEvent.GROUPS
            else -> throw Exception("Unhandled click for menu item $menuItem")
        }
        browseNavigationEventSubject.onNext(tab)
        true
    }

    /**
     * Search opens the content hub overlay only while the content hub tab is current; on every
     * other tab the general search opens.
     */
    private val toolbarMenuListener: (BrowseToolbarLayout.MenuSelection) -> Unit = { selection ->
        when (selection) {
            BrowseToolbarLayout.MenuSelection.SearchSelection -> {
                if (browseNavigationEventSubject.value == BrowseView.BrowseNavigationEvent.CONTENT_HUB) {
                    showContentHubSearch()
                } else {
                    showSearch()
                }
            }
            BrowseToolbarLayout.MenuSelection.AddSelection -> startAddProvider()
            BrowseToolbarLayout.MenuSelection.AccountSelection -> openAccount()
        }
    }

    /**
     * Resolved from the DI container, which includes the module returned by
     * provideOverridingModule.
     */
    override val presenter: BrowsePresenter by instance()
    private var contentHubSearchView: ContentHubSearchViewLayout? = null

    override fun provideOverridingModule(): DI.Module = browsePresenterModule

    /**
     * The three presenter callbacks only forward into subjects, so the real handling runs on the
     * main thread inside the matching subscription, whatever thread the call came from.
     */
    override fun onUserEvent(event: GlobalEvent) {
        globalEventSubject.onNext(event)
    }

    override fun onBrowseEvent(browseEvent: BrowseEvent) {
        browseEventSubject.onNext(browseEvent)
    }

    override fun onViewEvent(viewEvent: BrowseView.ViewEvent) {
        viewEventSubject.onNext(viewEvent)
    }

    override fun observeViewEvents(): Observable<BrowseView.BrowseNavigationEvent> {
        return browseNavigationEventSubject
    }

    /**
     * Passes any event from the main browse layout's context; events from a search overlay pass
     * only when shouldForwardBrowseEvent allows them, so those overlays can open documents,
     * overflows and users through this activity but cannot navigate it.
     */
    fun subscribeBrowseEvents(): Disposable {
        return browseEventSubject
            .filter { browseEvent ->
                browseEvent.browseContext == browseViewLayout.browseContext ||
                    shouldForwardBrowseEvent(browseEvent)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handleBrowseEvent(it) }
    }

    private fun shouldForwardBrowseEvent(browseEvent: BrowseEvent): Boolean {
        return isSearchBrowseContext(browseEvent) && isSearchForwardable(browseEvent)
    }

    /**
     * Only these four event types get past the filter when they come from a search overlay; for
     * example, a FolderSelected from search is dropped here.
     */
    private fun isSearchForwardable(browseEvent: BrowseEvent): Boolean {
        return browseEvent is BrowseEvent.DocumentSelected ||
            browseEvent is BrowseEvent.StorageProviderDocumentSelected ||
            browseEvent is BrowseEvent.OverflowRequested ||
            browseEvent is BrowseEvent.UserSelected
    }

    /**
     * The content hub search view is null until it is inflated, so until then only the general
     * search context matches.
     */
    private fun isSearchBrowseContext(browseEvent: BrowseEvent): Boolean {
        return browseEvent.browseContext == searchView.browseContext ||
            browseEvent.browseContext == contentHubSearchView?.browseContext
    }

    /**
     * This checks the result code, not the request code; a child that finishes with 10 or 100
     * makes the browse layout dismiss.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 10 || resultCode == 100) {
            browseViewLayout.dispatchBrowseAction(BrowseViewAction.Dismiss)
        }
    }

    /**
     * Every event that reaches this point has passed the context filter in subscribeBrowseEvents
     * and runs on the main thread.
     */
    private fun handleBrowseEvent(browseEvent: BrowseEvent) {
        com.toxicbakery.logging.Arbor.d("handleBrowseEvent($browseEvent")
        when (browseEvent) {
            is BrowseEvent.FolderSelected -> pushFolder(browseEvent)
            is BrowseEvent.TagSelected -> openTag(browseEvent)
            is BrowseEvent.DocumentSelected -> openDocumentViewer(browseEvent.ccmpObject, browseEvent.searchTerm)
            is BrowseEvent.TaskSelected -> openDocumentViewer(browseEvent.task.subject!!, "")
            is BrowseEvent.SearchSuggestionSelected -> Unit
            is BrowseEvent.UnsupportedTasksSelected -> showUnsupportedTasks()
            is BrowseEvent.TitleChanged -> toolbarLayout.setTitle(browseEvent.title)
            is BrowseEvent.DepthChange -> createToolbarVisibilityHandler()(browseEvent.navigationDepth <= 1)
            is BrowseEvent.PendingStorageProviderSelected -> openInvitation(browseEvent.invitation)
            is BrowseEvent.StorageProviderSelected -> addSearchItem(browseEvent)
            is BrowseEvent.StorageProviderOverflowRequested -> showStorageProviderOverflow(browseEvent.storageProvider)
            is BrowseEvent.StorageProviderFolderSelected -> showTaskItem(browseEvent)
            is BrowseEvent.StorageProviderDocumentSelected -> openStorageProviderDocument(browseEvent)
            is BrowseEvent.OverflowRequested -> handleOverflow(browseEvent)
            is BrowseEvent.FetchedRootFolder -> rootFolderSubject.onNext(browseEvent.rootFolder)
            is BrowseEvent.GroupSelected -> addFolderItem(browseEvent)
            is BrowseEvent.UserSelected -> openUserActivity(browseEvent)
            else -> {}
        }
    }

    /**
     * The provider is passed to the sheet as Gson JSON under a bundle key, so the sheet must read
     * the same key and type.
     */
    private fun showStorageProviderOverflow(storageProvider: StorageProvider) {
        val storageProviderFragment =
            StorageProviderOverflowFragment()
        val bundle = Bundle()
        bundle.putString("storage_provider_arg", gson.toJson(storageProvider))
        storageProviderFragment.arguments = bundle
        storageProviderFragment.show(supportFragmentManager, "BrowseStorageProviderOverflow")
    }

    private fun openUserActivity(browseEvent: BrowseEvent.UserSelected) {
        // Request code 10 here and for the add-provider and new-folder screens; onActivityResult
        // looks only at the result code.
        startActivityForResult(Intent(this, UserActivity::class.java).putExtra("user_id", browseEvent.ccmpObject.id), 10)
    }

    /**
     * The sheet is chosen by the result's object type; a null result or any type other than these
     * four throws.
     */
    private fun handleOverflow(browseEvent: BrowseEvent.OverflowRequested) {
        val searchResult = browseEvent.searchResult
        when (searchResult.result?.objectType) {
            ObjectType.DOCUMENT -> showDocumentOverflow(searchResult)
            ObjectType.FOLDER -> showFolderOverflow(searchResult)
            ObjectType.USER -> showUserOverflow(searchResult)
            ObjectType.GROUP -> showGroupOverflow(searchResult)
            else -> throw Exception("Overflow pressed from invalid ObjectType.")
        }
    }

    private fun showGroupOverflow(searchResult: SearchResult) {
        val fragment = BrowseGroupOverflowFragment()
        val args = Bundle()
        args.putString("group_search_ccmp_arg", gson.toJson(searchResult.result))
        // The sheet receives edit rights only when the search result's permission is exactly EDIT;
        // every other permission gives false.
        args.putBoolean("group_edit_rights_arg", searchResult.permission == UserPermissions.EDIT)
        fragment.arguments = args
        fragment.show(supportFragmentManager, "GroupOverflow")
    }

    private fun showDocumentOverflow(searchResult: SearchResult) {
        val fragment = BrowseDocumentOverflowSheet()
        val args = Bundle()
        args.putString("document_search_ccmp_arg", gson.toJson(searchResult.result))
        args.putBoolean("document_edit_rights_arg", searchResult.permission == UserPermissions.EDIT)
        fragment.arguments = args
        fragment.show(supportFragmentManager, "BrowseDocumentOverflow")
    }

    private fun showFolderOverflow(searchResult: SearchResult) {
        val fragment =
            BrowseFolderOverflowFragment()
        // The sheet's delete action asks the presenter to open the folder built from the result's
        // id and name, with the given defaults when those are missing.
        fragment.deleteAction = { presenter.openFolder(Folder(id = searchResult.result?.id ?: "", name = searchResult.result?.name ?: "")) }
        val args = Bundle()
        args.putString("folder_search_ccmp_arg", gson.toJson(searchResult.result))
        args.putBoolean("folder_edit_rights_arg", searchResult.permission == UserPermissions.EDIT)
        fragment.arguments = args
        fragment.show(supportFragmentManager, "BrowseFolderOverflow")
    }

    private fun showUserOverflow(searchResult: SearchResult) {
        val fragment = BrowseUserOverflowSheet()
        val args = Bundle()
        args.putString("user_id", searchResult.result?.id)
        args.putString("user_name", searchResult.result?.name)
        args.putBoolean("user_edit_rights_arg", searchResult.permission == UserPermissions.EDIT)
        fragment.arguments = args
        // Started from the fragment, so the activity result goes to the fragment; the sheet is
        // then dismissed and a slide-in transition is applied.
        fragment.generalClickAction = {
            fragment.startActivityForResult(
                Intent(fragment.requireActivity(), UserActivity::class.java)
                    .putExtra("user_id", searchResult.result?.id)
                    .putExtra("from_view_user", false),
                10
            )
            fragment.dismiss()
            overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
        }
        fragment.show(supportFragmentManager, "UserOverflow")
    }

    /**
     * Request code 100; if the invitation screen finishes with result code 100, onActivityResult
     * dismisses the browse layout.
     */
    private fun openInvitation(invitation: Invitation) {
        startActivityForResult(
            Intent(this, ContentHubInvitationActivity::class.java)
                .putExtra("arg_invitation", gson.toJson(invitation)),
            100
        )
    }

    /**
     * Passes the storage provider id and the selected container's id, the same extras
     * openContentHubViewer sets from a deep link.
     */
    private fun openStorageProviderDocument(browseEvent: BrowseEvent.StorageProviderDocumentSelected) {
        val intent = Intent(this, ContentHubViewerActivity::class.java)
        intent.putExtra("contentHubProviderId", browseEvent.storageProviderId)
        intent.putExtra("contentHubFile", browseEvent.storageProviderContainer.id)
        startActivity(intent)
    }

    /**
     * Runs on every tab change, including the one emitted by restoreState; only provider-backed
     * tabs switch the browse layout's provider, using the key from providerKey.
     */
    private fun handleBrowseNavigationEvent(navigationEvent: BrowseView.BrowseNavigationEvent) {
        browseViewLayout.setVisibility(View.VISIBLE)
        toolbarLayout.setVisibility(View.VISIBLE)
        if (navigationEvent.isProviderBacked) {
            browseViewLayout.selectProvider(providerKey(navigationEvent))
        }
        // The FAB depends on the tab, so it is checked again after every switch.
        refreshFabVisibility()
    }

    private fun showUnsupportedTasks() {
        // handleBrowseViewState runs later on the main thread, so the stub is inflated here before
        // the lookups below; the handler then finds no stub and skips a second inflate.
        browseViewStateSubject.onNext(BrowseViewState.STATE_VIEW_STATE_UNSUPPORTED_TASKS)
        findUnsupportedTasksStub()?.inflate()
        findUnsupportedTasksView()?.let {
            it.animateOpen()
        }
        findUnsupportedTasksView()?.performViewAction(UnsupportedTasksLayoutView.ViewAction.DisplayNothing)
    }

    /**
     * Setting ROOT also clears and unfocuses both search inputs through handleBrowseViewState.
     */
    private fun closeUnsupportedTasks() {
        browseViewStateSubject.onNext(BrowseViewState.STATE_VIEW_STATE_ROOT)
        findUnsupportedTasksView()?.let { it.animateClose() }
    }

    /**
     * Returns null until the stub has been inflated, so callers use safe calls.
     */
    private fun findUnsupportedTasksView(): UnsupportedTasksViewLayout? =
        findViewById(R.id.browse_unsupported_tasks)

    /**
     * Returns null once the stub has been inflated, because an inflated ViewStub removes itself
     * from the hierarchy.
     */
    private fun findUnsupportedTasksStub(): ViewStub? = findViewById(R.id.browse_unsupported_tasks_stub)

    /**
     * Sets the state first so handleBrowseViewState resets the inputs, then shrinks both overlays
     * toward the reveal origin; each one is set to GONE when its animation ends.
     */
    private fun hideSearchView() {
        browseViewStateSubject.onNext(BrowseViewState.STATE_VIEW_STATE_ROOT)
        animateViewOut(searchView, window.decorView.width, pageSize)
        contentHubSearchView?.let { animateViewOut(it, window.decorView.width, pageSize) }
        refreshFabVisibility()
    }

    /**
     * The reveal grows from pageSize in from the top-right corner; the create FAB is hidden while
     * search is open.
     */
    private fun showSearch() {
        browseViewStateSubject.onNext(BrowseViewState.STATE_VIEW_STATE_SEARCH)
        revealView(searchView, window.decorView.width - pageSize, pageSize)
        hideFabBehavior()
    }

    /**
     * The overlay starts hidden and appears only when showContentHubSearch reveals it; its back
     * press closes search in the same way as the general overlay.
     */
    private fun inflateContentHubSearch() {
        contentHubSearchView = findViewById<ViewStub>(R.id.browse_content_hub_search_view_stub)
            .inflate() as ContentHubSearchViewLayout
        contentHubSearchView?.setOnBackPressListener(backNavigationAction())
        contentHubSearchView?.setVisibility(View.GONE)
    }

    /**
     * Before the content hub search is inflated, this still sets the state but reveals nothing.
     */
    private fun showContentHubSearch() {
        browseViewStateSubject.onNext(BrowseViewState.STATE_VIEW_STATE_CONTENT_HUB_SEARCH)
        contentHubSearchView?.let { revealView(it, window.decorView.width - pageSize, pageSize) }
    }

    private fun startAddProvider() {
        startActivityForResult(Intent(this, ContentHubAddProviderActivity::class.java), 10)
    }

    /**
     * Runs on the main thread for every emission, including the replayed current state when it
     * subscribes.
     */
    private fun handleBrowseViewState(viewState: BrowseViewState) {
        when (viewState) {
            BrowseViewState.STATE_VIEW_STATE_UNSUPPORTED_TASKS -> {
                // Also inflates the stub when the state is restored from a saved bundle; if
                // showUnsupportedTasks already inflated it, the lookup is null and this does
                // nothing.
                val viewStub = findUnsupportedTasksStub()
                viewStub?.inflate()
            }
            BrowseViewState.STATE_VIEW_STATE_SEARCH -> {
                searchView.setVisibility(View.VISIBLE)
                setBottomNavigationVisible(true)
            }
            BrowseViewState.STATE_VIEW_STATE_CONTENT_HUB_SEARCH -> {
                contentHubSearchView?.setVisibility(View.VISIBLE)
                setBottomNavigationVisible(true)
            }
            // Clearing and unfocusing both inputs on ROOT means a reopened search always starts
            // empty.
            BrowseViewState.STATE_VIEW_STATE_ROOT -> {
                searchView.resetSearch()
                searchView.focusSearchInput(false)

                contentHubSearchView?.resetSearch()
                contentHubSearchView?.focusSearchInput(false)

                setBottomNavigationVisible(false)
            }
        }
    }

    /**
     * java.util.Stack.peek throws EmptyStackException when the stack is empty, which is the case
     * before the root folder arrives.
     */
    private fun currentFolder() = currentFolderStack.peek()

    private fun showDeleteFailedDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.folder_failed_to_delete_message)
            .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * True only when the stack holds just the root folder that subscribeRootFolder pushed.
     */
    private fun isRootFolder() = currentFolderStack.size == 1

    /**
     * Runs in onCreate and again from the stub's inflate listener, because the panel view exists
     * only after inflation.
     */
    private fun setupUnsupportedTasksBack() = findUnsupportedTasksView()?.let {
        it.setOnBackPressListener(::closeUnsupportedTasks)
    }

    private fun subscribeViewState(): Disposable {
        return browseViewStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handleBrowseViewState(it) }
    }

    /**
     * Anything that fails here, from a string that does not parse (null URL) to a route type not
     * listed, is thrown or raised inside the try and only logged, so a bad link leaves the screen
     * on its restored tab.
     */
    private fun handleDeepLinkIntent() {
        try {
            val urlString = intent.getStringExtra("EXTRA_DEEP_LINK") ?: ""
            val melroLioUrl = urlString.toHttpUrlOrNull()?.toMelroLioUrl()

            when (melroLioUrl) {
                is RoutedUrl.DocumentUrl -> openDocumentViewer(CCMPObject(melroLioUrl.documentId), "")
                is RoutedUrl.HomeUrl -> handleTasksDeepLink()
                is RoutedUrl.ContentHubUrl -> handleDeepLinkContentHub(melroLioUrl)
                else -> throw Exception("Invalid deep link url in BrowseActivity intent")
            }
        } catch (e: Exception) {
            com.toxicbakery.logging.Arbor.e(e)
        }
    }

    /**
     * Removing the extra leaves the intent without the link; the tab emission then switches the
     * screen to tasks.
     */
    private fun handleTasksDeepLink() {
        intent.removeExtra("EXTRA_DEEP_LINK")
        browseNavigationEventSubject.onNext(BrowseView.BrowseNavigationEvent.TASKS)
    }

    /**
     * A content hub link without a docs segment only switches tabs; with one, it also opens that
     * file.
     */
    private fun handleDeepLinkContentHub(contentHubUrl: RoutedUrl.ContentHubUrl) {
        if (contentHubUrl.docsSegment == null) {
            // If doesn't contain file name, switch to tab
            openProvidersTabDeferred()
        } else {
            // Open file
            openContentHubViewer(contentHubUrl)
        }
    }

    /**
     * The local intent below shadows the activity's intent, so the removeExtra call must come
     * before it to act on the starting intent.
     */
    private fun openContentHubViewer(contentHubUrl: RoutedUrl.ContentHubUrl) {
        intent.removeExtra("EXTRA_DEEP_LINK")
        openProvidersTabDeferred()

        val intent = Intent(this, ContentHubViewerActivity::class.java)
        intent.putExtra("contentHubProviderId", contentHubUrl.contentHubSegment)
        intent.putExtra("contentHubFile", contentHubUrl.docsSegment)
        startActivity(intent)
    }

    /**
     * Each emission of hub access, true or false, posts a 250 ms delayed selection of the content
     * hub tab; setSelectedItemId goes through bottomNavigationListener, which emits CONTENT_HUB.
     */
    private fun openProvidersTabDeferred() {
        intent.removeExtra("EXTRA_DEEP_LINK")
        subscriptions.add(
            presenter.observeHubAccess()
                .filter { true }
                .subscribe({
                    // deferred handling for providers tab
                    Handler().postDelayed({
                        bottomNavigation.setSelectedItemId(R.id.browse_content_hub_tab)
                    }, 250)
                }, {
                    com.toxicbakery.logging.Arbor.d("Unable to deep link to providers", it)
                })
        )
    }

    private fun setBottomNavigationVisible(visible: Boolean) {
        bottomNavigation.setVisibility(if (visible) View.GONE else View.VISIBLE)
    }

    /**
     * Opens the folder in the browse layout and pushes a matching entry, so currentFolder is the
     * parent given to the new-folder screen.
     */
    private fun pushFolder(browseEvent: BrowseEvent.FolderSelected): Folder {
        val action = BrowseViewAction.OpenFolder(
            browseEvent.ccmpObject.id,
            browseEvent.ccmpObject.name
        )
        browseViewLayout.dispatchBrowseAction(action)
        return currentFolderStack.push(Folder(id = action.id, name = action.name))
    }

    /**
     * Groups, storage providers, their folders and tags are opened only in the browse layout and
     * are never pushed onto the folder stack.
     */
    private fun addFolderItem(browseEvent: BrowseEvent.GroupSelected) {
        browseViewLayout.dispatchBrowseAction(
            BrowseViewAction.OpenGroup(
                browseEvent.ccmpObject.id,
                browseEvent.ccmpObject.name
            )
        )
    }

    private fun addSearchItem(browseEvent: BrowseEvent.StorageProviderSelected) {
        browseViewLayout.dispatchBrowseAction(
            BrowseViewAction.OpenStorageProvider(
                browseEvent.providerAccountId,
                browseEvent.providerAccountName
            )
        )
    }

    private fun showTaskItem(browseEvent: BrowseEvent.StorageProviderFolderSelected) {
        browseViewLayout.dispatchBrowseAction(
            BrowseViewAction.OpenStorageProviderFolder(
                browseEvent.containerId,
                browseEvent.storageProviderId,
                browseEvent.containerName
            )
        )
    }

    private fun openTag(browseEvent: BrowseEvent.TagSelected) {
        browseViewLayout.dispatchBrowseAction(
            BrowseViewAction.OpenTag(
                browseEvent.ccmpObject.id,
                browseEvent.ccmpObject.name
            )
        )
    }

    /**
     * Request code 1001; no result code checked in onActivityResult is tied to this request.
     */
    private fun openDocumentViewer(document: ICCMPObject, searchTerm: String) {
        val intent = Intent(this, DocumentViewerActivity::class.java)
        intent.putExtra("document_id", document.id)
        intent.putExtra("extra_search_term", searchTerm)
        startActivityForResult(intent, 1001)
    }

    private fun openAccount() = startActivity(Intent(this, AccountActivity::class.java))

    /**
     * Reads the BehaviorSubject's current tab directly, without subscribing.
     */
    private fun isDocumentsTab() = browseNavigationEventSubject.value == BrowseView.BrowseNavigationEvent.DOCUMENTS

    private fun refreshFabVisibility() {
        // The create button shows on the documents tab to a master admin who may edit the root
        // folder, and is hidden everywhere else.
        if (canCreateInDocuments() && canEditFolder()) {
            fabCreate.visibility = View.VISIBLE
        } else {
            hideFabBehavior()
        }
    }

    /**
     * Both the presenter's master-admin check and the documents tab must hold.
     */
    private fun canCreateInDocuments(): Boolean = presenter.isMasterAdmin() && isDocumentsTab()

    /**
     * False until a root folder has arrived, and also when the root's calling context is null or
     * its permission is anything other than EDIT.
     */
    private fun canEditFolder(): Boolean {
        val rootFolder = rootFolderSubject.value

        return rootFolder?.let {
            it.callingContext?.userPermissions == UserPermissions.EDIT
        } ?: false
    }

    /**
     * Also removes the container's CoordinatorLayout behavior along with hiding the button.
     */
    private fun hideFabBehavior() {
        fabCreate.visibility = View.GONE
        (container.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
    }

    private fun setupFabListeners() {
        // Flips the expanded state, then picks the icon from the new state: a close icon when
        // expanded and the add icon when collapsed.
        fabCreate.setOnClickListener {
            fabCreate.setExpanded(!fabCreate.isExpanded)

            if (fabCreate.isExpanded) {
                fabCreate.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp))
            } else {
                fabCreate.setImageDrawable(ContextCompat.getDrawable(this, com.soldebex.pdf.tools.R.drawable.fab_add))
            }
        }
        // Tapping the overlay always collapses the button and restores the add icon.
        fabOverlay.setOnClickListener {
            fabCreate.setExpanded(false)
            fabCreate.setImageDrawable(ContextCompat.getDrawable(this, com.soldebex.pdf.tools.R.drawable.fab_add))
        }
        // Passes the current folder as JSON and whether it is the root; then callOnClick runs
        // fabCreate's listener again, which toggles it back to collapsed.
        fabNewFolder.setOnClickListener {
            startActivityForResult(
                Intent(this, FolderManagementActivity::class.java)
                    .putExtra("folder_is_management_arg", false)
                    .putExtra("parent_folder_arg", gson.toJson(currentFolder()))
                    .putExtra("parent_folder_root_arg", isRootFolder()),
                10
            )
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.stay)
            fabCreate.callOnClick()
        }
    }

    /**
     * Returns a fresh lambda that handleBrowseEvent calls at once with whether the depth is root.
     */
    private fun createToolbarVisibilityHandler(): (Boolean) -> Unit = { isRoot: Boolean ->
        if (isRoot && browseNavigationEventSubject.value == BrowseView.BrowseNavigationEvent.CONTENT_HUB) {
            toolbarLayout.showContentHubMenu()
        } else {
            toolbarLayout.showSearchMenu()
        }
        toolbarLayout.updateBackNavigation(
            if (isRoot) BrowseToolbarLayout.BackState.HIDDEN else BrowseToolbarLayout.BackState.DISPLAYED
        )
    }

    // Back press on a search view closes the open search
    private fun backNavigationAction(): () -> Unit = { hideSearchView() }

    /**
     * Called when the browse layout reports it cannot go back further, so the default back
     * behavior runs.
     */
    private fun handleNavUpExceeded() {
        super.onBackPressed()
    }

    /**
     * The view state decides what closes: the unsupported-tasks panel, either search overlay, or
     * otherwise one folder level through popFolder.
     */
    override fun onBackPressed() {
        when (currentViewState()) {
            BrowseViewState.STATE_VIEW_STATE_UNSUPPORTED_TASKS -> closeUnsupportedTasks()
            BrowseViewState.STATE_VIEW_STATE_SEARCH -> hideSearchView()
            BrowseViewState.STATE_VIEW_STATE_CONTENT_HUB_SEARCH -> hideSearchView()
            else -> popFolder()
        }
    }

    /**
     * Pushes the root only when the stack is empty, so a later root emission does not stack a
     * second root on top of opened folders.
     */
    private fun subscribeRootFolder(): Disposable {
        return rootFolderSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { rootFolder ->
                    if (currentFolderStack.isEmpty()) {
                        currentFolderStack.push(rootFolder)
                    }
                    // The FAB is checked on every root emission because canEditFolder reads the
                    // root's permissions.
                    refreshFabVisibility()
                }
            )
    }

    /**
     * Back is always dispatched, even on an empty stack, so the browse layout can report nav-up
     * exceeded when it has nothing left.
     */
    private fun popFolder() {
        if (!currentFolderStack.isEmpty()) {
            currentFolderStack.pop()
        }
        browseViewLayout.dispatchBrowseAction(BrowseViewAction.Back)
    }

    /**
     * The radius runs from 0 to the larger window side, so the circle covers the whole window from
     * any origin; for a 1080 by 2340 window it ends at 2340.
     */
    private fun revealView(view: View, startX: Int, startY: Int) {
        view.visibility = View.VISIBLE
        view.createCircularReveal(startX, startY, 0f, screenDimension(this).toFloat())
            .setDuration(animationDuration)
            .start()
    }

    /**
     * Reverses the reveal from the larger window side down to 0, then sets the view to GONE when
     * the animation ends so it no longer takes touches.
     */
    private fun animateViewOut(view: View, endX: Int, endY: Int) =
        view.createCircularReveal(endX, endY, screenDimension(this).toFloat(), 0f)
            .setDuration(animationDuration)
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
            }
            .start()

    /**
     * A fresh start opens the tasks tab; a recreated activity restores both the tab and the view
     * state under the keys written in onSaveInstanceState.
     */
    private fun restoreState(state: Bundle?) {
        if (state == null) {
            browseNavigationEventSubject.onNext(BrowseView.BrowseNavigationEvent.TASKS)
        } else {
            browseNavigationEventSubject.onNext(state.getEnum(STATE_BROWSE_NAVIGATION, BrowseView.BrowseNavigationEvent.values()))
            // Restoring a search or panel state runs handleBrowseViewState, which shows the
            // matching view again.
            browseViewStateSubject.onNext(state.getEnum(STATE_VIEW_STATE, BrowseViewState.values()))
        }
    }

    /**
     * This is the last step of the back chain: popFolder dispatches Back, and once the layout has
     * nothing left it emits here and the activity closes.
     */
    private fun subscribeNavUpExceeded(): Disposable {
        return browseViewLayout.navUpExceededObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handleNavUpExceeded() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse)

        // Runs before the subscriptions are made; the BehaviorSubjects replay these values to them
        // once they subscribe.
        restoreState(savedInstanceState)

        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavigationListener)
        bottomNavigation.itemIconTintList = null
        toolbarLayout.setOnBackPressListener { onBackPressed() }
        toolbarLayout.setOnMenuSelectionListener(toolbarMenuListener)
        searchView.setOnBackPressListener(backNavigationAction())

        // The unsupported-tasks back listener can be set only after inflation, so it is attached
        // from the inflate listener.
        findUnsupportedTasksStub()?.let {
            it.setOnInflateListener { _, _ ->
                setupUnsupportedTasksBack()
            }
        }

        setupUnsupportedTasksBack()

        // All of these live until onDestroy; the global-event stream is added separately in
        // onResume.
        subscriptions.addAll(
            subscribeNavigationEvents(),
            subscribeBrowseEvents(),
            subscribeNavUpExceeded(),
            subscribeViewState(),
            subscribeViewEvents(),
            subscribeContentHubEnabled()
        )

        // A deep link is handled only on a fresh start, not on recreation, and only after the
        // subscriptions exist, so its tab emission is handled.
        if (savedInstanceState == null && intent.hasExtra("EXTRA_DEEP_LINK")) {
            handleDeepLinkIntent()
        }

        setupFabListeners()
        // Subscribed after the FAB listeners are set, so a root folder that is already there can
        // show the button straight away.
        subscriptions.add(subscribeRootFolder())
    }

    /**
     * Each true emission inflates the content hub search view; false values are filtered out and
     * errors are only logged.
     */
    private fun subscribeContentHubEnabled(): Disposable {
        return presenter.observeHubAccess()
            .filter { isEnabled -> isEnabled }
            .subscribe({
                inflateContentHubSearch()
            }, {
                com.toxicbakery.logging.Arbor.d("Error obtaining Content Hub Enabled value.")
            })
    }

    private fun subscribeNavigationEvents(): Disposable {
        return browseNavigationEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { com.toxicbakery.logging.Arbor.d("browseNavigationEvent $it") }
            .subscribe { handleBrowseNavigationEvent(it) }
    }

    /**
     * On success shows a snackbar and dismisses the browse layout; on failure shows an error
     * dialog.
     */
    private fun handleGroupDeleted(oso: GlobalEvent.DeletedGroup) {
        if (oso.wasSuccessful) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.group_delete_success), Snackbar.LENGTH_LONG).show()
            browseViewLayout.dispatchBrowseAction(BrowseViewAction.Dismiss)
        } else {
            createGroupDeleteFailedDialog().show()
        }
    }

    private fun handleUserArchived(oso: GlobalEvent.ArchivedUser) {
        if (oso.wasSuccessful) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.user_archived_successfully, oso.user?.name.toString()), Snackbar.LENGTH_LONG).show()
            browseViewLayout.dispatchBrowseAction(BrowseViewAction.Dismiss)
        } else {
            createArchiveFailedDialog().show()
        }
    }

    private fun createArchiveFailedDialog(): AlertDialog =
        AlertDialog.Builder(this)
            .setTitle(R.string.general_error_title)
            .setMessage(R.string.archive_failed_alert_message)
            .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
            .create()

    private fun createGroupDeleteFailedDialog(): AlertDialog =
        AlertDialog.Builder(this)
            .setTitle(R.string.general_error_title)
            .setMessage(getString(R.string.group_delete_failure_message))
            .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
            .create()

    private fun subscribeGlobalEvents() = globalEventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
        handleGlobalEvent(it)
    }

    /**
     * Any other global event type is ignored.
     */
    private fun handleGlobalEvent(globalEvent: GlobalEvent) {
        when (globalEvent) {
            is GlobalEvent.ArchivedUser -> handleUserArchived(globalEvent)
            is GlobalEvent.DeletedGroup -> handleGroupDeleted(globalEvent)
        }
    }

    private fun subscribeViewEvents(): Disposable {
        return viewEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handleViewEvent(it) }
    }

    /**
     * ViewEventNone is the case that shows the folder delete failure dialog; loading events toggle
     * the progress bar, and returned folder content opens the deletion screen.
     */
    private fun handleViewEvent(viewEvent: BrowseView.ViewEvent) {
        when (viewEvent) {
            BrowseView.ViewEvent.ViewEventNone -> showDeleteFailedDialog()
            is BrowseView.ViewEvent.DataLoading -> setLoading(viewEvent.isLoading)
            is BrowseView.ViewEvent.FolderContentReturned -> openFolderDeletion(viewEvent.folder, viewEvent.content)
        }
    }

    /**
     * The folder and its content are passed as Gson JSON, so the deletion screen must read the
     * same extras and types.
     */
    private fun openFolderDeletion(folder: Folder, content: List<FolderContent>) {
        com.toxicbakery.logging.Arbor.d("Folder content was returned with ID: ${folder.id}")
        startActivity(
            Intent(this, FolderDeletionActivity::class.java)
                .putExtra("extra_current_folder", gson.toJson(folder))
                .putExtra("extra_current_folder_content", gson.toJson(content))
        )
        overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
    }

    private fun setLoading(isLoading: Boolean) {
        progressBar.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
    }

    override fun onPause() {
        super.onPause()
        resumeSubscriptions.clear()
    }

    override fun onResume() {
        super.onResume()
        resumeSubscriptions.add(subscribeGlobalEvents())
    }

    /**
     * Never blocks, because the subject starts with ROOT.
     */
    private fun currentViewState() = browseViewStateSubject.blockingFirst()

    /**
     * Both values are read before super runs; the tab is always present because restoreState
     * emitted one in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putEnum(STATE_BROWSE_NAVIGATION, browseNavigationEventSubject.blockingFirst())
        outState.putEnum(STATE_VIEW_STATE, currentViewState())
        super.onSaveInstanceState(outState)
    }

    /**
     * Read from the platform's medium animation time each time, and used for both reveal and hide.
     */
    private val animationDuration: Long
        get() = this.getResources().getInteger(android.R.integer.config_mediumAnimTime).toLong()

    companion object {
        // Offset of the circular reveal origin from the window edge
        private val pageSize by lazy { dpToPx(20) }

        // Taking the larger side means a portrait 1080 by 2340 window gives 2340 as the full
        // reveal radius.
        private fun screenDimension(activity: Activity): Int =
            max(activity.window.decorView.width, activity.window.decorView.height)

        // The when covers every tab, so adding a tab fails to compile until a key is added here;
        // the key must match the one the browse layout registered for that provider.
        private fun providerKey(browseTab: BrowseView.BrowseNavigationEvent) = when (browseTab) {
            BrowseView.BrowseNavigationEvent.TASKS -> "PROVIDER_TASKS"
            BrowseView.BrowseNavigationEvent.FAVORITES -> "PROVIDER_FAVORITES"
            BrowseView.BrowseNavigationEvent.DOCUMENTS -> "PROVIDER_DOCUMENTS"
            BrowseView.BrowseNavigationEvent.CONTENT_HUB -> "PROVIDER_CONTENT_HUB"
            BrowseView.BrowseNavigationEvent.GROUPS -> "PROVIDER_GROUPS"
        }
    }
}

/**
 * Bundle keys shared by onSaveInstanceState and restoreState.
 */
private const val STATE_BROWSE_NAVIGATION = "STATE_BROWSE_NAVIGATION"
private const val STATE_VIEW_STATE = "STATE_VIEW_STATE"
