/*
 * Edits the membership of one user or group that arrives as a JSON intent extra. The list shows
 * the loaded members together with local pending adds and removals, and the save action sends the
 * whole list to the presenter. Presenter results come in through onViewEvent and search selections
 * through onBrowseEvent; both pass through subjects whose observers handle them on the main
 * thread. One BehaviorSubject of ViewState decides which layout, progress view or dialog is shown,
 * and back navigation, menu contents and search handling all branch on its current value. Every
 * edit to the members list ends in refreshMemberList, which sorts it, pushes it to the adapter and
 * sets VIEW or VIEW_EMPTY.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.caverock.androidsvg.ResPatchedSVGImageView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.p.folders.ItemListener
import com.melrolio.android.melrolio.membership.label.MemberLinkType
import com.melrolio.android.melrolio.membership.label.MembershipAdapter
import com.melrolio.android.melrolio.membership.label.OnSortClickListener
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.presenter.document.FolderContentView as MembershipPresenter
import com.melrolio.android.melrolio.presenter.document.MembershipPresenterModule
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView as MembershipView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseAdapter
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.EmptyState
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.hideKeyboard
import com.melrolio.android.melrolio.util.isAdapterEmpty
import com.melrolio.android.melrolio.util.isNotNullOrBlank
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.concurrent.TimeUnit

class MembershipActivity : BaseMvpActivity<MembershipView, MembershipPresenter>(), MembershipView {

    /**
     * Decodes the extra_ccmp intent string again on every call to getCcmpObject and
     * getSearchCcmpObject.
     */
    private val gson: Gson by instance()
    override val presenter: MembershipPresenter by instance()

    /**
     * Bind views.
     */
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Made visible only by showProgress in the SAVING state, and hidden again by showMembers.
     */
    private val progressContainer: View by bindView(R.id.progress_container)

    /**
     * Bind Membership views.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val emptyStateLayout: View by bindView(R.id.empty_state_layout)
    private val emptyStateNoItemsImage: ResPatchedSVGImageView by bindView(R.id.empty_state_no_items_image)
    private val emptyStateNoItemsTitle: TextView by bindView(R.id.empty_state_no_items_title)
    private val emptyStateNoItemsMessage: TextView by bindView(R.id.empty_state_no_items_message)

    /**
     * Bind Search views.
     */
    private val searchEditText: EditText by bindView(R.id.search_edit_text)
    /**
     * Visible while the search field holds text. The TextWatcher hides it when a change inserts
     * nothing at offset 0, and a click clears the field.
     */
    private val clearSearchImageButton: View by bindView(R.id.clear_search_image_button)
    /**
     * Hidden entirely by setupSearch when the object carries a linked location or job title, so
     * that mode has no search.
     */
    private val searchView: View by bindView(R.id.search_view)
    private val searchSwipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.search_swipe_refresh_layout)
    private val searchRecyclerView: RecyclerView by bindView(R.id.search_recycler_view)
    private val searchEmptyStateLayout: View by bindView(R.id.search_empty_state_layout)

    /**
     * The single working copy of the list: loaded entries built by asListableMembers, local
     * additions marked ADD and entries marked REMOVE. It is sorted in place and handed whole to
     * the presenter on save.
     */
    private val members: MutableList<ListableMember> = mutableListOf()
    /**
     * Sort direction by linkableCCMPObject.name, read by refreshMemberList and flipped by the
     * adapter's sort callback.
     */
    private var isAscending = true

    /**
     * A clicked item is mapped back to its index in members with indexOf before its pending change
     * is toggled.
     */
    private val membershipAdapter: MembershipAdapter = MembershipAdapter(
        object : ItemListener<ListableMember> { override fun onItemSelected(position: Int, item: ListableMember) = handleMemberClick(members.indexOf(item)) },
        object : OnSortClickListener {
            override fun onSortClick() {
                isAscending = !isAscending
                refreshMemberList()
            }
        })
    /**
     * Lazy, so the context from localClassName is built on first use rather than while the
     * activity is being constructed.
     */
    private val browseAdapter: BrowseAdapter by lazy { BrowseAdapter(getBrowseContext()) }

    /**
     * Holds the four subscriptions made in onCreate and is cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * A PublishSubject keeps nothing for late subscribers, so onCreate attaches the observers
     * before it requests the first load.
     */
    private val viewEventSubject = PublishSubject.create<MembershipView.ViewEvent>()
    /**
     * Starts at VIEW, and a BehaviorSubject replays its latest value, so subscribing in onCreate
     * runs handleViewStateChange(VIEW) at once. Other methods read value synchronously to decide
     * back, menu and search behaviour.
     */
    private val viewStateSubject = BehaviorSubject.createDefault(MembershipView.ViewState.VIEW)
    /**
     * Receives the raw text on every keystroke; observeSearchTerms debounces it before querying.
     */
    private val searchSubject = PublishSubject.create<String>()
    private val browseEventSubject = PublishSubject.create<BrowseEvent>()

    /**
     * Browse events.
     */
    override fun onBrowseEvent(browseEvent: BrowseEvent) {
        // Forwarded rather than handled here, so handleBrowseEvent runs on the main thread and
        // only after the context filter.
        browseEventSubject.onNext(browseEvent)
    }

    /**
     * Global user events: this screen has none to handle.
     */
    override fun onUserEvent(event: com.melrolio.android.melrolio.events.UserEvent) = Unit

    /**
     * View events.
     */
    override fun onViewEvent(viewEvent: MembershipView.ViewEvent) {
        // Forwarded so that handleViewEvent runs on the main thread, whatever thread the caller
        // uses.
        viewEventSubject.onNext(viewEvent)
    }

    /**
     * Triggered when the Activity is created.
     * Use this method to set listeners or create variables.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the first access to any bindView property below.
        setContentView(R.layout.activity_membership)

        /**
         * Bind Toolbar.
         */
        toolbar.title = getTitleText()
        searchEditText.hint = getSearchHint()
        setSupportActionBar(toolbar)

        /**
         * Setup Membership.
         */
        setupMemberList()

        /**
         * Setup Search.
         */
        setupSearch()

        /**
         * Setup Empty State.
         */
        setupEmptyState()

        /**
         * Setup Observables
         */
        disposables.addAll(
            observeViewEvents(),
            observeViewStates(),
            observeSearchTerms(),
            observeBrowseEvents()
        )

        /**
         * Load data.
         */
        presenter.showObject(getCcmpObject())
    }

    override fun onDestroy() {
        // Disposing the subscriptions stops queued events and pending debounced searches from
        // reaching a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back depends on the current state. With pending changes the user must confirm the
        // discard, and search returns to the list. Error and alert states build a fresh dialog and
        // cancel it, which runs that dialog's cancel listener and so sets VIEW. SAVING and null
        // leave directly.
        when (viewStateSubject.value) {
            MembershipView.ViewState.VIEW,
            MembershipView.ViewState.VIEW_EMPTY -> {
                if (members.hasPendingChanges()) {
                    viewStateSubject.onNext(MembershipView.ViewState.ALERT_CONFIRM_CANCEL)
                } else exitWithTransition()
            }
            MembershipView.ViewState.SEARCH,
            MembershipView.ViewState.SEARCH_EMPTY -> {
                // Leaving search picks VIEW or VIEW_EMPTY by whether any entry remains, pending
                // ones included.
                if (members.isNotEmpty()) {
                    viewStateSubject.onNext(MembershipView.ViewState.VIEW)
                } else viewStateSubject.onNext(MembershipView.ViewState.VIEW_EMPTY)
            }
            MembershipView.ViewState.ERROR_LOAD -> buildLoadErrorDialog().cancel()
            MembershipView.ViewState.ERROR_SEARCH -> buildMembersLoadErrorDialog().cancel()
            MembershipView.ViewState.ERROR_SAVE -> buildSaveErrorDialog().cancel()
            MembershipView.ViewState.ALERT_CONFIRM_CANCEL -> buildCancelDialog().cancel()
            MembershipView.ViewState.SAVING, null -> exitWithTransition()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home arrow follows the same state rules as the back button.
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_save -> {
                // Shows the progress view, then hands the full list, pending flags included, to
                // the presenter together with the edited object.
                viewStateSubject.onNext(MembershipView.ViewState.SAVING)
                presenter.showMembers(members, getCcmpObject())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is rebuilt each time. Save appears only when there is at least one pending
        // change and the state is VIEW, so it is absent in search, empty, saving and error states.
        menu?.clear()
        if (members.hasPendingChanges() && viewStateSubject.value == MembershipView.ViewState.VIEW) {
            menuInflater.inflate(R.menu.menu_user_save, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun provideOverridingModule(): DI.Module = MembershipPresenterModule.getMembershipModule()

    /**
     * Helpers
     */
    private fun exitWithTransition() {
        // Calls the superclass back handling directly, which skips this class's pending-change
        // check, then swaps in the exit animation.
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
    }

    private fun handleViewStateChange(viewState: MembershipView.ViewState) {
        // Maps each state to its UI. Dialog states build a new dialog on every call, and the
        // dialogs' cancel listeners set VIEW again.
        when (viewState) {
            MembershipView.ViewState.VIEW -> showMembers()
            MembershipView.ViewState.VIEW_EMPTY -> showMembersEmpty()
            MembershipView.ViewState.SEARCH -> showSearchResults()
            MembershipView.ViewState.SEARCH_EMPTY -> showSearchEmpty()
            MembershipView.ViewState.SAVING -> showProgress()
            MembershipView.ViewState.ERROR_LOAD -> buildLoadErrorDialog().show()
            MembershipView.ViewState.ERROR_SEARCH -> buildMembersLoadErrorDialog().show()
            MembershipView.ViewState.ERROR_SAVE -> buildSaveErrorDialog().show()
            MembershipView.ViewState.ALERT_CONFIRM_CANCEL -> buildCancelDialog().show()
        }
    }

    private fun handleBrowseEvent(browseEvent: BrowseEvent) {
        // Only group or user selections add a member; every other browse action is ignored.
        when (browseEvent) {
            is BrowseEvent.GroupSelected -> addMember(browseEvent.ccmpObject)
            is BrowseEvent.UserSelected -> addMember(browseEvent.ccmpObject)
            else -> Unit
        }
    }

    private fun handleViewEvent(viewEvent: MembershipView.ViewEvent) {
        // Presenter signals map to states as follows. ViewEventDismiss stops the list spinner and
        // shows the load error, ViewEventBack shows the search error, ViewEventSave shows the save
        // error, and ViewEventLoad closes the screen.
        when (viewEvent) {
            is MembershipView.ViewEvent.SetMembershipData -> handleMembersLoaded(viewEvent)
            is MembershipView.ViewEvent.SetSearchData -> handleSearchResults(viewEvent)
            MembershipView.ViewEvent.ViewEventDismiss -> {
                swipeRefreshLayout.isRefreshing = false
                viewStateSubject.onNext(MembershipView.ViewState.ERROR_LOAD)
            }
            MembershipView.ViewEvent.ViewEventBack -> viewStateSubject.onNext(
                MembershipView.ViewState.ERROR_SEARCH)
            MembershipView.ViewEvent.ViewEventSave -> viewStateSubject.onNext(
                MembershipView.ViewState.ERROR_SAVE)
            MembershipView.ViewEvent.ViewEventLoad -> finish()
        }
    }

    private fun handleMembersLoaded(viewEvent: MembershipView.ViewEvent.SetMembershipData) {
        // Merges fresh data with local edits, so the first load and every pull-to-refresh keep
        // pending work.
        val members = viewEvent.memberships.asListableMembers()
        val memberIds = members.toMemberIds()
        // Local pending changes that the loaded data does not reflect yet
        val filteredMembers = this.members.filter {
            (it.pendingChange == ListableMember.PendingChange.ADD && !memberIds.contains(it.linkableCCMPObject.id))
                    || (it.pendingChange == ListableMember.PendingChange.REMOVE && memberIds.contains(it.linkableCCMPObject.id))
        }
        val filteredMembersIds = filteredMembers.toMemberIds()
        // Example: the loaded ids are A, B and D, and the local entries are A NONE, B REMOVE, C
        // ADD and D ADD. The filter keeps B REMOVE (B is still loaded) and C ADD (C is not
        // loaded). D ADD is dropped because D is already loaded. The result is loaded A and D plus
        // B REMOVE and C ADD.
        val newMembers = members.filterNot { it.linkableCCMPObject.id in filteredMembersIds } + filteredMembers
        this.members.clear()
        this.members.addAll(newMembers)
        swipeRefreshLayout.isRefreshing = false
        refreshMemberList()
    }

    private fun handleSearchResults(viewEvent: MembershipView.ViewEvent.SetSearchData) {
        // Drops any result whose id is already in members, whatever its pending change, so search
        // cannot add the same entry twice.
        searchSwipeRefreshLayout.isRefreshing = false
        val memberIds = members.map { it.linkableCCMPObject.id }
        val searchResults = viewEvent.searchResults
            .filterNot { it.result?.id in memberIds }
            .map { BrowseViewItem.SearchResultViewItem(it) }
        browseAdapter.items = searchResults
        // Only switches between SEARCH and SEARCH_EMPTY. If results arrive in any other state, for
        // example after refreshMemberList moved back to VIEW, only the adapter contents change.
        if (isAdapterEmpty(browseAdapter)
            && viewStateSubject.value == MembershipView.ViewState.SEARCH
        ) {
            viewStateSubject.onNext(MembershipView.ViewState.SEARCH_EMPTY)
        } else if (!isAdapterEmpty(browseAdapter)
            && viewStateSubject.value == MembershipView.ViewState.SEARCH_EMPTY
        ) {
            viewStateSubject.onNext(MembershipView.ViewState.SEARCH)
        }
    }

    private fun addMember(ccmpObject: ICCMPObject) {
        // No duplicate check here, because handleSearchResults has already hidden current member
        // ids. refreshMemberList then sets VIEW, which leaves search mode and shows the updated
        // list.
        members.add(ccmpObject.asAddedListableMember())
        refreshMemberList()
    }

    private fun handleMemberClick(position: Int) {
        // Each click cycles the entry: an unsaved ADD is removed outright, NONE becomes REMOVE,
        // and REMOVE reverts to NONE. invalidateOptionsMenu afterwards shows or hides save as
        // pending changes appear or vanish.
        val member = members[position]
        when (member.pendingChange) {
            ListableMember.PendingChange.ADD -> members.removeAt(position)
            ListableMember.PendingChange.NONE -> members[position] =
                member.copy(pendingChange = ListableMember.PendingChange.REMOVE)
            ListableMember.PendingChange.REMOVE -> members[position] =
                member.copy(pendingChange = ListableMember.PendingChange.NONE)
        }
        refreshMemberList()
        invalidateOptionsMenu()
    }

    private fun refreshMemberList() {
        // Sorts in place by name and leaves lists of 0 or 1 entries alone. For example, Bo, Al, Cy
        // becomes Al, Bo, Cy ascending or Cy, Bo, Al descending.
        if (isAscending) {
            if (members.size > 1) {
                members.sortBy { it.linkableCCMPObject.name }
            }
        } else {
            if (members.size > 1) {
                members.sortByDescending { it.linkableCCMPObject.name }
            }
        }
        // Always emits VIEW or VIEW_EMPTY, so any list change also ends search mode or an error
        // state.
        membershipAdapter.updateMembers(members)
        if (members.isEmpty()) {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW_EMPTY)
        } else {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW)
        }
    }

    private fun showMembers() {
        // Hides the keyboard and moves focus off the search field, so tapping the field later
        // gains focus again and its listener re-enters SEARCH.
        searchEditText.hideKeyboard()
        searchEditText.clearFocus()
        swipeRefreshLayout.requestFocus()
        searchSwipeRefreshLayout.visibility = View.GONE
        emptyStateLayout.visibility = View.GONE
        progressContainer.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
        // Rebuilds the menu so the save action can reappear on return to VIEW.
        invalidateOptionsMenu()
    }

    private fun showMembersEmpty() {
        searchEditText.hideKeyboard()
        searchEditText.clearFocus()
        emptyStateLayout.requestFocus()
        searchSwipeRefreshLayout.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
        emptyStateLayout.visibility = View.VISIBLE
    }

    private fun showSearchResults() {
        swipeRefreshLayout.visibility = View.GONE
        searchEmptyStateLayout.visibility = View.GONE
        searchSwipeRefreshLayout.visibility = View.VISIBLE
    }

    private fun showSearchEmpty() {
        swipeRefreshLayout.visibility = View.GONE
        searchSwipeRefreshLayout.visibility = View.VISIBLE
        searchEmptyStateLayout.visibility = View.VISIBLE
    }

    private fun showProgress() {
        // The list container is hidden while saving and stays hidden until a later state shows it
        // again.
        progressContainer.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }

    private fun setupMemberList() {
        membershipAdapter.setCurrentObject(getCcmpObject())
        membershipAdapter.setLinkType(getLinkType())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = membershipAdapter
        // Pull-to-refresh reloads by the same call as the first load, and handleMembersLoaded
        // keeps pending edits.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.showObject(getCcmpObject())
        }
        // The spinner starts on because onCreate requests the load right after setup.
        // handleMembersLoaded or ViewEventDismiss turns it off.
        swipeRefreshLayout.isRefreshing = true
    }

    private fun setupSearch() {
        // With a linked location or job title, the search bar is hidden and none of the listeners
        // below are attached.
        if (getLinkType() != null) {
            searchView.visibility = View.GONE
            return
        }

        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            if (isInViewState() && hasFocus) {
                viewStateSubject.onNext(MembershipView.ViewState.SEARCH)
                searchSwipeRefreshLayout.isRefreshing = true
                presenter.showNamedObject(
                    searchTerm = searchEditText.text.toString(),
                    currentObject = getCcmpObject()
                )
            }
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Do nothing
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of inserted characters. A change that inserts nothing at
                // offset 0, as clearing all the text does, hides the clear button; any other
                // change shows it.
                if (count == 0 && start == 0) {
                    clearSearchImageButton.visibility = View.GONE
                } else {
                    clearSearchImageButton.visibility = View.VISIBLE
                }
                // The spinner starts on each keystroke, and handleSearchResults stops it once the
                // debounced query answers.
                searchSwipeRefreshLayout.isRefreshing = true
                searchSubject.onNext(sequence.toString())
            }
        })

        searchRecyclerView.layoutManager = LinearLayoutManager(this)
        searchRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        searchRecyclerView.adapter = browseAdapter

        // Pull-to-refresh searches immediately with the current text, bypassing the debounce.
        searchSwipeRefreshLayout.setOnRefreshListener {
            presenter.showNamedObject(
                searchTerm = searchEditText.text.toString(),
                currentObject = getCcmpObject()
            )
        }

        clearSearchImageButton.setOnClickListener {
            // Clearing fires onTextChanged, which hides this button and queues an empty search.
            searchEditText.text.clear()
        }
    }

    private fun setupEmptyState() {
        // A linked location or job title takes priority. Otherwise USER and GROUP objects get
        // their own texts, and other types keep the layout's defaults.
        if (getLinkType() != null) {
            showEmptyState(EmptyState.MemberLinkedEmptyState)
        } else when {
            getCcmpObject().objectType == ObjectType.USER -> {
                showEmptyState(EmptyState.MembershipEmptyState)
            }
            getCcmpObject().objectType == ObjectType.GROUP -> {
                showEmptyState(EmptyState.MemberEmptyState)
            }
        }
    }

    private fun showEmptyState(emptyState: EmptyState) {
        // Each EmptyState supplies three string resource ids; the first is loaded as an asset name
        // for the SVG view.
        emptyStateNoItemsImage.setImageAsset(getString(emptyState.illustrationResId))
        emptyStateNoItemsTitle.text = getString(emptyState.titleResId)
        emptyStateNoItemsMessage.text = getString(emptyState.messageResId)
    }

    /**
     * Keeps only events whose browseContext equals a context newly built from localClassName, and
     * drops events carrying any other context.
     */
    private fun observeBrowseEvents(): Disposable =
        browseEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.browseContext == getBrowseContext() }
            .subscribe(
                ::handleBrowseEvent, {
                    Arbor.e("Failed to handle browse event.")
                }
            )

    /**
     * Logs every state, including the replayed initial VIEW, before switching to the main thread.
     */
    private fun observeViewStates(): Disposable =
        viewStateSubject
            .doOnNext { state -> Arbor.d("State changed to $state") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::handleViewStateChange,
                {
                    Arbor.e("Failed to handle state change.")
                }
            )

    /**
     * An error thrown in handleViewEvent is logged and ends this subscription, as with the other
     * observers here.
     */
    private fun observeViewEvents(): Disposable =
        viewEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::handleViewEvent,
                {
                    Arbor.e("Failed to handle view event.")
                }
            )

    /**
     * debounce waits 500 ms after the last keystroke, so typing "abc" with short gaps sends one
     * query for "abc". It emits on a background scheduler, hence the observeOn before calling the
     * presenter.
     */
    private fun observeSearchTerms(): Disposable =
        searchSubject
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ searchTerm ->
                presenter.showNamedObject(
                    searchTerm = searchTerm,
                    currentObject = getCcmpObject()
                )
            }, {
                Arbor.e("Failed to handle search event.")
            })

    private fun buildCancelDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.membership_confirm_cancel_title))
        builder.setMessage(getString(R.string.membership_confirm_cancel_message))
        // Discard calls super.onBackPressed directly, leaving without the animation that
        // exitWithTransition adds. The negative button and the back key both cancel the dialog,
        // and its listener returns to VIEW.
        builder.setPositiveButton(getString(R.string.membership_discard)) { _, _ ->
            super.onBackPressed()
        }
        builder.setNegativeButton(R.string.global_cancel) { dialog, _ ->
            dialog.cancel()
        }
        builder.setOnCancelListener {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW)
        }
        return builder.create()
    }

    /**
     * Shown for ERROR_LOAD. OK cancels the dialog, and cancelling returns to VIEW, as the save and
     * search error dialogs also do.
     */
    private fun buildLoadErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.general_error_title))
        builder.setMessage(getString(R.string.membership_alert_load_error_message))
        builder.setPositiveButton(R.string.global_okay) { dialog, _ ->
            dialog.cancel()
        }
        builder.setOnCancelListener {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW)
        }
        return builder.create()
    }

    private fun buildSaveErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.general_error_title))
        builder.setMessage(getString(R.string.general_error_save_message))
        builder.setPositiveButton(R.string.global_okay) { dialog, _ ->
            dialog.cancel()
        }
        builder.setOnCancelListener {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW)
        }
        return builder.create()
    }

    /**
     * Uses the same message resource as the load error dialog but is shown for ERROR_SEARCH.
     */
    private fun buildMembersLoadErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.general_error_title))
        builder.setMessage(getString(R.string.membership_alert_load_error_message))
        builder.setPositiveButton(R.string.global_okay) { dialog, _ ->
            dialog.cancel()
        }
        builder.setOnCancelListener {
            viewStateSubject.onNext(MembershipView.ViewState.VIEW)
        }
        return builder.create()
    }

    /**
     * True when any entry is ADD or REMOVE; it decides both the discard prompt and the save
     * action.
     */
    private fun List<ListableMember>.hasPendingChanges() =
        this.any { it.pendingChange != ListableMember.PendingChange.NONE }

    /**
     * Search can start only from the list states, never from error, saving or search states.
     */
    private fun isInViewState() =
        viewStateSubject.value == MembershipView.ViewState.VIEW
                || viewStateSubject.value == MembershipView.ViewState.VIEW_EMPTY

    /**
     * Builds a new instance on each call, so the browse filter depends on BrowseContext equality.
     */
    private fun getBrowseContext() = BrowseContext(localClassName)

    /**
     * Decodes the intent extra anew on each call and throws IllegalStateException when it is
     * missing. It runs during onCreate, so a missing extra fails at start-up.
     */
    private fun getCcmpObject() =
        gson.fromJson(
            intent.getStringExtra("extra_ccmp") ?: error("Missing extra: extra_ccmp"),
            CCMPObject::class.java
        )

    /**
     * Reads the same JSON as a SearchCCMPObject, used only for its linked fields.
     */
    private fun getSearchCcmpObject() =
        gson.fromJson(
            intent.getStringExtra("extra_ccmp") ?: error("Missing extra: extra_ccmp"),
            SearchCCMPObject::class.java
        )

    /**
     * Location wins over job title when both are non-blank. null means a plain membership edit
     * with search enabled.
     */
    private fun getLinkType(): MemberLinkType? =
        when {
            getSearchCcmpObject().linkedLocation.isNotNullOrBlank() ->
                MemberLinkType.LocationType(getSearchCcmpObject().linkedLocation!!)
            getSearchCcmpObject().linkedJobTitle.isNotNullOrBlank() ->
                MemberLinkType.JobTitleType(getSearchCcmpObject().linkedJobTitle!!)
            else -> null
        }

    /**
     * Only USER and GROUP are supported; any other type throws while onCreate sets the toolbar
     * title.
     */
    private fun getTitleText() = when (getCcmpObject().objectType) {
        ObjectType.USER -> getString(R.string.membership_title)
        ObjectType.GROUP -> getString(R.string.members_title)
        else -> error("Unsupported object type.")
    }

    private fun getSearchHint() = when (getCcmpObject().objectType) {
        ObjectType.USER -> getString(R.string.membership_add_a_group_hint)
        ObjectType.GROUP -> getString(R.string.members_add_hint)
        else -> error("Unsupported object type.")
    }

    private fun List<ListableMember>.toMemberIds() =
        this.map { it.linkableCCMPObject.id }.toList()

    private fun List<LinkableCCMPObject>.asListableMembers() =
        this.map {
            ListableMember(linkableCCMPObject = it)
        }.toList()

    /**
     * Turns a search selection into a pending ADD entry by copying six fields into a
     * LinkableCCMPObject.
     */
    private fun ICCMPObject.asAddedListableMember() =
        ListableMember(
            pendingChange = ListableMember.PendingChange.ADD,
            linkableCCMPObject = LinkableCCMPObject(
                name = this.name,
                id = this.id,
                objectType = this.objectType,
                objectStatus = this.objectStatus,
                externalId = this.externalId,
                siteId = this.siteId
            )
        )
}
