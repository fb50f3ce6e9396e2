/*
 * A custom view that shows the security distributions of one object and lets the user search users
 * and groups, filter and sort the list, stage changes as pending and save them. Presenter output
 * arrives as ViewAction values through dispatch, and onViewAction either updates the lists or
 * pushes a State. Every State pushed into stateSubject is observed on the main thread, where
 * handleStateChange swaps the visible panel or shows a dialog. Three lists are shared:
 * originalDistributions as loaded, securityDistributions as loaded minus pending subject ids, and
 * pendingDistributions as staged changes; updateAdapters merges them through the filter into the
 * adapter. initWithData must run before the view is attached; the three subscriptions are made on
 * attach and cleared on detach.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.caverock.androidsvg.SVGImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter
import com.melrolio.android.melrolio.models.distributions.SortBy
import com.melrolio.android.melrolio.models.distributions.SortOrder
import com.melrolio.android.melrolio.models.distributions.TypeFilter
import com.melrolio.android.melrolio.p.folders.ItemListener
import com.melrolio.android.melrolio.ui.distribution.adapter.FilterClickCallback
import com.melrolio.android.melrolio.ui.distribution.adapter.SecurityDistributionAdapter
import com.melrolio.android.melrolio.ui.distribution.adapter.SecurityDistributionAdapter.DisplayItemFactory.toSecurityDisplayItems as toDisplayItems
import com.melrolio.android.melrolio.ui.distribution.adapter.SecurityDistributionAdapter.SecurityDisplayItem
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.distribution.document.DistributionDocumentPresenter as DistributionPresenter
import com.melrolio.android.melrolio.distribution.document.DistributionPresenterModule
import com.melrolio.android.melrolio.ui.widget.browse.BrowseAdapter
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentView as DistributionLayoutView
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentView.ErrorType
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentView.ViewAction
import com.melrolio.android.melrolio.ui.widget.distribution.subject.ParentSubjectDistributionViewLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.hideKeyboard
import com.melrolio.android.melrolio.util.putEnum
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.concurrent.TimeUnit

/**
 * Shows and edits the security distributions of a CCMP object. It uses a state machine with
 * explicit states to map UI elements between actions and the [DistributionPresenter].
 */
class DistributionViewLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<DistributionLayoutView, DistributionPresenter>(context, attributeSet, defStyleAttr), DistributionLayoutView {

    /**
     * Supplies the bindings from which the presenter below is resolved.
     */
    override val diModule: DI.Module
        get() = DistributionPresenterModule.module
    /**
     * Resolved through the Kodein container on first access, so diModule must already provide
     * DistributionPresenter.
     */
    override val presenter by instance<DistributionPresenter>()

    private val appbar: View by bindView(R.id.appbar)
    private val toolbar: Toolbar by bindView(R.id.toolbar)

    private val searchEditText: EditText by bindView(R.id.search_edit_text)
    private val clearSearchView: View by bindView(R.id.clear_search_image_view)

    /**
     * Search panel, shown only in SEARCH; pulling it to refresh re-sends the text currently in the
     * search field.
     */
    private val searchLayout: SwipeRefreshLayout by bindView(R.id.search_swipe_refresh)
    private val searchRecyclerView: RecyclerView by bindView(R.id.search_recycler_view)
    private val searchEmptyStateView: View by bindView(R.id.search_empty_state_layout)
    private val searchEmptyStateTitleTextView: TextView by bindView(R.id.search_no_items_title)

    /**
     * Main list panel; pulling it to refresh asks the presenter to reload the whole object.
     */
    private val distributionsLayout: SwipeRefreshLayout by bindView(R.id.security_distribution_swipe_refresh)
    private val distributionsRecyclerView: RecyclerView by bindView(R.id.security_distribution_recycler_view)
    private val distributionsEmptyStateView: View by bindView(R.id.empty_state_layout)
    private val distributionEmptyStateImage: SVGImageView by bindView(R.id.empty_state_no_items_image)
    private val distributionsEmptyStateTitle: TextView by bindView(R.id.empty_state_no_items_title)
    private val distributionsEmptyStateMessage: TextView by bindView(R.id.empty_state_no_items_message)
    /**
     * Detail panel for one subject, shown in SUBJECT_DISTRIBUTION and
     * SEARCHED_SUBJECT_DISTRIBUTION; it gets its Gson in initWithData.
     */
    private val subjectDistributionLayout: ParentSubjectDistributionViewLayout by bindView(R.id.subject_distribution_layout)
    private val securityDistributionFilterLayout: SecurityDistributionFilterViewLayout by bindView(R.id.security_distribution_filter_layout)

    /**
     * Progress overlay made visible by showLoading and hidden again in handleFailure when a save
     * fails.
     */
    private val progressBarLayout: View by bindView(R.id.progress_layout)

    /**
     * Collects the subscriptions made on attach; clear, unlike dispose, leaves the container
     * usable, so a later attach can add fresh subscriptions.
     */
    private val disposables = CompositeDisposable()

    /**
     * The getter builds a new BrowseContext with the same fixed key on every access.
     */
    override val browseContext: BrowseContext
        get() = BrowseContext("document_distribution_browse_context")
    /**
     * Adapter for search results, set from ViewAction.SetSearchResults.
     */
    private val searchAdapter = BrowseAdapter(browseContext)
    /**
     * Tapping a row binds that distribution into the detail panel before pushing the state, so the
     * panel has data by the time it is shown; tapping the filter footer opens FILTER.
     */
    private val distributionsAdapter = SecurityDistributionAdapter(
        clickCallback = object : ItemListener<SecurityDistribution> {
            override fun onItemSelected(position: Int, item: SecurityDistribution) {
                subjectDistributionLayout.bindDistribution(item, ccmpObject.objectType)
                stateSubject.onNext(State.SUBJECT_DISTRIBUTION)
            }
        },
        filterClickCallback = object : FilterClickCallback {
            override fun onClick() {
                stateSubject.onNext(State.FILTER)
            }
        }
    )

    /**
     * A BehaviorSubject, so an action dispatched before attach is replayed on subscription;
     * closeCallback also reads its latest value to tell Dismiss apart from a back press.
     */
    private val viewActionSubject = BehaviorSubject.create<ViewAction>()
    /**
     * Raw search text; a PublishSubject, so text typed while detached is not delivered.
     * searchDisposable debounces it.
     */
    private val searchTermSubject = PublishSubject.create<String>()
    /**
     * Starts in VIEW, so subscribing on attach immediately lays out a panel. handleBackPress,
     * onSaveInstanceState and the focus listener read its current value.
     */
    private val stateSubject = BehaviorSubject.createDefault(State.VIEW)

    /**
     * The error dialogs are built once per view. Both the OK button and the back key cancel them,
     * and the cancel listener returns the layout to VIEW.
     */
    private val failedToLoadDialog = AlertDialog
        .Builder(context)
        .setTitle(context.getString(R.string.general_error_title))
        .setMessage(context.getString(R.string.document_distribution_failed_to_load_message))
        .setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.cancel() }
        .setOnCancelListener { stateSubject.onNext(State.VIEW) }
        .create()

    private val failedToSearchDialog = AlertDialog
        .Builder(context)
        .setTitle(context.getString(R.string.general_error_title))
        .setMessage(context.getString(R.string.document_distribution_failed_to_load_message))
        .setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.cancel() }
        .setOnCancelListener { stateSubject.onNext(State.VIEW) }
        .create()

    private val failedToSaveDialog = AlertDialog
        .Builder(context)
        .setTitle(context.getString(R.string.general_error_title))
        .setMessage(context.getString(R.string.general_error_save_message))
        .setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.cancel() }
        .setOnCancelListener { stateSubject.onNext(State.VIEW) }
        .create()

    /**
     * Discard calls closeCallback while the state is ALERT_CONFIRM_CANCEL; unless the last action
     * was Dismiss, that runs handleBackPress, whose ALERT_CONFIRM_CANCEL branch invokes the outer
     * close callback.
     */
    private val unsavedChangesDialog = AlertDialog
        .Builder(context)
        .setTitle(context.getString(R.string.document_distribution_unsaved_changes_title))
        .setMessage(context.getString(R.string.document_distribution_unsaved_changes_message))
        .setPositiveButton(context.getString(R.string.document_distribution_alert_discard)) { _, _ -> closeCallback() }
        .setNegativeButton(R.string.global_cancel) { dialogInterface, _ -> dialogInterface.cancel() }
        .setOnCancelListener { stateSubject.onNext(State.VIEW) }
        .create()


    /**
     * Main-thread scheduler that both subjects are observed on.
     */
    private val scheduler = AndroidSchedulers.mainThread()

    /**
     * Staged changes, listed first in the adapter and sent to the presenter on save; a non-empty
     * list counts as unsaved changes.
     */
    private var pendingDistributions = mutableListOf<SecurityDistribution>()

    /**
     * Loaded distributions minus those whose subject id is in pendingDistributions; the filter and
     * sort run over this list.
     */
    private var securityDistributions = mutableListOf<SecurityDistribution>()
    /**
     * The list exactly as loaded; toggling never changes it, so it is used to recognise a change
     * being reverted.
     */
    private var originalDistributions = emptyList<SecurityDistribution>()

    /**
     * Assigned a default filter on a fresh attach, restored from JSON, or replaced by applyFilter.
     */
    private lateinit var filter: SecurityDistributionFilter
    /**
     * Set to true once distributions have loaded and saved with the state; when true on attach,
     * the restored lists are shown without asking the presenter again.
     */
    private var shouldRestoreValues: Boolean = false

    /**
     * The sentinel value lets onAttachedToWindow detect a missing initWithData call.
     */
    private var ccmpObject: ICCMPObject = CCMPObject.NULL_CCMPOBJECT
    private lateinit var gson: Gson

    /**
     * initWithData replaces it; the toolbar's navigation button, the discard button and the filter
     * layout all invoke it.
     */
    var closeCallback: () -> Unit = {}

    /**
     * UI state machine controlling layout between interactions:
     *
     * * [VIEW] views the current state of distributions for presented object.
     * * [SEARCH] searching all users and groups.
     * * [FILTER] shows the filter settings.
     * * [SAVE_PENDING] state while the pending changes are being saved.
     * * [FAILED_TO_LOAD_DATA] dialog presented when loading fails.
     * * [FAILED_TO_SAVE] dialog presented when saving fails.
     * * [ALERT_CONFIRM_CANCEL] dialog presented when a user attempts to back out without saving.
     */
     private enum class State {
        VIEW,
        SEARCH,
        FILTER,
        SAVE_PENDING,
        /**
         * Main panel showing the empty-state illustration instead of the list.
         */
        VIEW_EMPTY_STATE,
        /**
         * Detail panel for a row picked from the main list; going back returns to the list.
         */
        SUBJECT_DISTRIBUTION,
        /**
         * Detail panel reached from a search result; going back hands control to
         * presenter.showEmptyState.
         */
        SEARCHED_SUBJECT_DISTRIBUTION,
        FAILED_TO_LOAD_DATA,
        /**
         * Dialog shown when a search fails.
         */
        FAILED_TO_SEARCH,
        FAILED_TO_SAVE,
        ALERT_CONFIRM_CANCEL
     }

    /**
     * Saves the state and the distribution lists as JSON.
     */
    override fun onSaveInstanceState(): Parcelable? {
        // The parent's state is nested under state_root, and the lists are stored as JSON, so gson
        // must already be set by initWithData.
        val bundle = Bundle()
        bundle.putParcelable("state_root", super.onSaveInstanceState())
        // Falls back to VIEW if the subject holds no value.
        bundle.putEnum("state_view", stateSubject.value ?: State.VIEW)
        bundle.putString("original_security_distributions", gson.toJson(originalDistributions))
        bundle.putString("security_distributions", gson.toJson(securityDistributions))
        bundle.putString("pending_distributions", gson.toJson(pendingDistributions))
        bundle.putString("filter_settings", gson.toJson(filter))
        bundle.putBoolean("should_restore_values", shouldRestoreValues)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("state_root"))

            // When the flag is false nothing had loaded yet, so only VIEW is pushed and
            // onAttachedToWindow will request data from the presenter.
            shouldRestoreValues = state.getBoolean("should_restore_values")
            if (shouldRestoreValues) {
                // Each missing key throws rather than leaving the lists half restored; the
                // TypeToken keeps the generic element type that a plain class literal would lose.
                originalDistributions = gson.fromJson(
                    state.getString("original_security_distributions") ?: throw Exception("Missing Argument: original_security_distributions"),
                    object : TypeToken<List<SecurityDistribution>>() {}.type
                )

                securityDistributions = gson.fromJson<MutableList<SecurityDistribution>>(
                    state.getString("security_distributions") ?: throw Exception("Missing Argument: security_distributions"),
                    object : TypeToken<MutableList<SecurityDistribution>>() {}.type
                )

                pendingDistributions = gson.fromJson<MutableList<SecurityDistribution>>(
                    state.getString("pending_distributions") ?: throw Exception("Missing Argument: pending_distributions"),
                    object : TypeToken<MutableList<SecurityDistribution>>() {}.type
                )

                filter = gson.fromJson(
                    state.getString("filter_settings") ?: throw Exception("Missing Argument: filter_settings"),
                    SecurityDistributionFilter::class.java
                )

                // The BehaviorSubject keeps this value until the subscription made on attach
                // replays it into handleStateChange.
                stateSubject.onNext(state.getEnum("state_view", State.values()))
            } else {
                stateSubject.onNext(State.VIEW)
            }
        }
    }

    /**
     * Must be called before the layout is attached to a window.
     */
    fun initWithData(ccmpObject: CCMPObject, gson: Gson, callback: () -> Unit) {
        // The detail panel gets the same Gson so it can serialise its own state.
        this.ccmpObject = ccmpObject
        this.gson = gson
        subjectDistributionLayout.gson = gson

        // Wraps the caller's callback. If the last ViewAction was Dismiss, the view closes at
        // once; otherwise the request goes through handleBackPress. For example, in SEARCH it
        // steps back to VIEW or VIEW_EMPTY_STATE instead of closing.
        closeCallback = {
            when (viewActionSubject.value) {
                ViewAction.Dismiss -> {
                    callback()
                }
                else -> handleBackPress(callback)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Enforces the precondition of initWithData.
        if (ccmpObject == CCMPObject.NULL_CCMPOBJECT) {
            throw Exception("initWithData() before attaching")
        }

        // Each getter creates a new subscription when it is read, and the state subscription
        // immediately replays the current state into handleStateChange.
        disposables.addAll(viewActionDisposable, stateChangeDisposable, searchDisposable)

        distributionEmptyStateImage.setImageAsset(getString(R.string.empty_state_browse_groups_illustration))

        // For any other object type, the toolbar title and empty-state texts keep their inflated
        // values.
        when {
            ccmpObject.objectType == ObjectType.USER -> {
                toolbar.title = getString(R.string.user_distribution_title)
                distributionsEmptyStateTitle.text = getString(R.string.security_empty_title)
                distributionsEmptyStateMessage.text = getString(R.string.security_empty_message_user)
            }
            ccmpObject.objectType == ObjectType.GROUP -> {
                toolbar.title = context.getString(R.string.group_security_title)
                distributionsEmptyStateTitle.text = getString(R.string.security_empty_title)
                distributionsEmptyStateMessage.text = getString(R.string.security_empty_message_group)
            }
        }

        // After a restore, the adapter is rebuilt from the restored lists. On a fresh start, the
        // filter is reset and the presenter is asked to load the object.
        if (shouldRestoreValues) {
            updateAdapters()
        } else {
            filter = SecurityDistributionFilter()
            presenter.showObject(ccmpObject)
        }
    }

    override fun onDetachedFromWindow() {
        // Cleared before super so no subscriber reacts while the view is being detached.
        disposables.clear()

        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Runs once the child views exist, which the bound view properties need.
        setUpToolbar()
        setUpRecyclerViews()
        setUpSearch()
    }

    /**
     * Callers may dispatch from any thread; onViewAction runs on the main thread through
     * observeOn.
     */
    override fun dispatch(viewAction: ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    /**
     * Maps each state either to one panel-layout routine or to a dialog shown over the current
     * panel.
     */
    private fun handleStateChange(state: State) {
        when (state) {
            State.VIEW -> showDistributions()
            State.SEARCH -> showSearch()
            State.FILTER -> showFilter()
            State.SAVE_PENDING -> showLoading()
            State.VIEW_EMPTY_STATE -> showEmptyState()
            State.SUBJECT_DISTRIBUTION,
            State.SEARCHED_SUBJECT_DISTRIBUTION -> showSubjectDistribution()
            State.FAILED_TO_LOAD_DATA -> failedToLoadDialog.show()
            State.FAILED_TO_SEARCH -> failedToSearchDialog.show()
            State.FAILED_TO_SAVE -> failedToSaveDialog.show()
            State.ALERT_CONFIRM_CANCEL -> unsavedChangesDialog.show()
        }
    }

    /**
     * Reading this property subscribes again each time. The log line runs before the switch to the
     * main thread.
     */
    private val stateChangeDisposable: Disposable
        get() = stateSubject
            .doOnNext { Arbor.d("State changed to $it") }
            .observeOn(scheduler)
            .subscribe(::handleStateChange)

    /**
     * Steps back one level from the current state. For example, VIEW with two pending changes
     * opens ALERT_CONFIRM_CANCEL, while VIEW with none closes through callback. The dialog states
     * cancel their dialog, whose cancel listener pushes VIEW. SAVE_PENDING and
     * SEARCHED_SUBJECT_DISTRIBUTION hand control to presenter.showEmptyState.
     */
    private fun handleBackPress(callback: () -> Unit) {
        when (stateSubject.value) {
            // Chooses between the empty state and the list by checking the adapter's current
            // items.
            State.SUBJECT_DISTRIBUTION, State.VIEW_EMPTY_STATE ->
                if (distributionsAdapter.securityDistributions.isEmpty()) stateSubject.onNext(State.VIEW_EMPTY_STATE) else stateSubject.onNext(State.VIEW)
            State.SEARCHED_SUBJECT_DISTRIBUTION -> presenter.showEmptyState()
            State.VIEW -> if (hasUnsavedChanges) stateSubject.onNext(State.ALERT_CONFIRM_CANCEL) else callback()
            State.SEARCH, State.FILTER -> if (distributionsAreEmpty) stateSubject.onNext(State.VIEW_EMPTY_STATE) else stateSubject.onNext(State.VIEW)
            State.SAVE_PENDING -> presenter.showEmptyState()
            State.FAILED_TO_LOAD_DATA -> failedToLoadDialog.cancel()
            State.FAILED_TO_SEARCH -> failedToSearchDialog.cancel()
            State.FAILED_TO_SAVE -> failedToSaveDialog.cancel()
            State.ALERT_CONFIRM_CANCEL -> callback()
            null -> Unit
        }
    }

    private val viewActionDisposable: Disposable
        get() = viewActionSubject.observeOn(scheduler).subscribe(::onViewAction)

    /**
     * Translates each presenter action into list updates or a state push; Initialize just shows
     * VIEW.
     */
    private fun onViewAction(viewAction: ViewAction) {
        when (viewAction) {
            is ViewAction.Initialize -> stateSubject.onNext(State.VIEW)
            is ViewAction.SetSecurityDistributionsRefreshing -> setSecurityDistributionsRefreshing(viewAction.isRefreshing)
            is ViewAction.SetSearchRefreshing -> setSearchRefreshing(viewAction.isRefreshing)
            is ViewAction.SetSearchResults -> setSearchResults(viewAction)
            is ViewAction.ViewSearchedSecurityDistribution -> showSearchedSubject(viewAction)
            is ViewAction.DisplayError -> handleFailure(viewAction)
            is ViewAction.SetSecurityDistributions -> setSecurityDistributions(viewAction)
            is ViewAction.ReturnedFromSecurityDistributionFilter -> applyFilter(viewAction)
            is ViewAction.UpdatePending -> toggleDistribution(viewAction.securityDistribution)
            is ViewAction.Dismiss -> closeCallback()
        }
    }

    //region Filter
    private fun applyFilter(viewAction: ViewAction.ReturnedFromSecurityDistributionFilter) {
        // Replaces the whole filter and rebuilds the list, which also pushes VIEW or
        // VIEW_EMPTY_STATE.
        filter = viewAction.filter

        refreshDistributionsView()
    }

    /**
     * A filter counts as active when it is not equal to a freshly constructed one, by its own
     * equals.
     */
    private fun SecurityDistributionFilter.isActive() =
        this != SecurityDistributionFilter()

    /**
     * Keeps group subjects whose name contains the filter text, ignoring case, in input order.
     */
    private fun List<SecurityDistribution>.asFilteredGroups(): MutableList<SecurityDistribution> {
        val filteredGroups = mutableListOf<SecurityDistribution>()
        for (securityDistribution in this) {
            if (securityDistribution.subject.objectType == ObjectType.GROUP && (securityDistribution.subject.name).contains(filter.containsFilter, ignoreCase = true)) {
                filteredGroups.add(securityDistribution)
            }
        }
        return filteredGroups
    }

    /**
     * Keeps user subjects whose userName contains the filter text, ignoring case; group rows are
     * matched by name instead.
     */
    private fun List<SecurityDistribution>.asFilteredUsers(): MutableList<SecurityDistribution> {
        val filteredUsers = mutableListOf<SecurityDistribution>()
        for (securityDistribution in this) {
            if (securityDistribution.subject.objectType == ObjectType.USER && (securityDistribution.subject.userName).contains(filter.containsFilter, ignoreCase = true)) {
                filteredUsers.add(securityDistribution)
            }
        }
        return filteredUsers
    }

    /**
     * Users and groups are filtered and sorted separately, then joined. For example, users bob and
     * amy with groups Sales and Admin, sorted Ascending with UsersAndGroups and SortBy.User, give
     * amy, bob, Admin, Sales; SortBy.Group puts Admin, Sales first.
     */
    private fun filterAndSort(securityDistributions: List<SecurityDistribution>): List<SecurityDistribution> {
        var filteredUsers = securityDistributions.asFilteredUsers()
        var filteredGroups = securityDistributions.asFilteredGroups()

        when (filter.sortOrder) {
            SortOrder.Ascending -> {
                filteredUsers = filteredUsers.sortedWith(Comparator { lhs, rhs -> compareValues(lhs.subject.userName, rhs.subject.userName) }).toMutableList()
                filteredGroups = filteredGroups.sortedWith(Comparator { lhs, rhs -> compareValues(lhs.subject.name, rhs.subject.name) }).toMutableList()
            }
            // Descending swaps the arguments of compareValues, reversing the natural order of the
            // names.
            SortOrder.Descending -> {
                filteredUsers = filteredUsers.sortedWith(Comparator { lhs, rhs -> compareValues(rhs.subject.userName, lhs.subject.userName) }).toMutableList()
                filteredGroups = filteredGroups.sortedWith(Comparator { lhs, rhs -> compareValues(rhs.subject.name, lhs.subject.name) }).toMutableList()
            }
        }

        // Both helper lists are new, so appending to one does not alter the input list. Any sortBy
        // other than User or Group throws when both types are shown.
        return when (filter.typeFilter) {
            TypeFilter.UsersAndGroups -> {
                when (filter.sortBy) {
                    SortBy.User -> filteredUsers.apply { addAll(filteredGroups) }
                    SortBy.Group -> filteredGroups.apply { addAll(filteredUsers) }
                    else -> throw Exception("SecurityDistributionFilter settings invalid")
                }
            }
            TypeFilter.Groups -> filteredGroups
            TypeFilter.Users -> filteredUsers
        }
    }
    //endregion

    //region Distributions view & adapters
    private fun showFilter() {
        // Hides the app bar and main list, then hands the filter layout the current filter and
        // closeCallback.
        appbar.visibility = View.GONE
        distributionsLayout.visibility = View.GONE

        securityDistributionFilterLayout.show(filter, closeCallback)
        securityDistributionFilterLayout.visibility = View.VISIBLE

        // Also asks the presenter, via showObjectType, for data keyed on the object's type.
        loadDistributions()
    }

    private fun loadDistributions() {
        presenter.showObjectType(ccmpObject.objectType)
    }

    /**
     * Both lists are vertical with dividers.
     */
    private fun setUpRecyclerViews() {
        // Main distributions list
        distributionsRecyclerView.layoutManager = LinearLayoutManager(context)
        distributionsRecyclerView.adapter = distributionsAdapter
        distributionsRecyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        distributionsLayout.setOnRefreshListener { presenter.showObject(ccmpObject) }

        // Search
        searchRecyclerView.layoutManager = LinearLayoutManager(context)
        searchRecyclerView.adapter = searchAdapter
        searchRecyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Pull-to-refresh on search bypasses the debounce and sends the term directly.
        searchLayout.setOnRefreshListener { searchTerm(searchEditText.text.toString()) }
    }

    private fun setSearchRefreshing(isRefreshing: Boolean) {
        searchLayout.isRefreshing = isRefreshing
    }

    /**
     * Setting empty text fires onTextChanged, which hides the clear button and pushes the cleared
     * text into the debounce.
     */
    private fun clearSearchText() {
        searchEditText.hideKeyboard()
        searchEditText.setText("")
    }

    private fun showDistributions() {
        // Clearing focus matters because the focus listener enters SEARCH when the field gains
        // focus.
        clearSearchText()

        searchEditText.clearFocus()

        appbar.visibility = View.VISIBLE
        searchLayout.visibility = View.GONE
        subjectDistributionLayout.visibility = View.GONE
        securityDistributionFilterLayout.visibility = View.GONE
        distributionsLayout.visibility = View.VISIBLE

        // For example, with a default filter, nothing loaded and nothing pending, the empty
        // illustration replaces the list.
        if (distributionsAreEmpty) {
            distributionsRecyclerView.visibility = View.GONE
            distributionsEmptyStateView.visibility = View.VISIBLE
        } else {
            distributionsRecyclerView.visibility = View.VISIBLE
            distributionsEmptyStateView.visibility = View.GONE
        }
    }

    /**
     * Disables the search field and clears the menu so save cannot be tapped twice, then submits
     * the pending list right away; handleFailure restores them only when the save fails.
     */
    private fun showLoading() {
        distributionsLayout.visibility = View.GONE
        searchEditText.isEnabled = false
        toolbar.menu.clear()
        progressBarLayout.visibility = View.VISIBLE

        presenter.showObjectDistributions(ccmpObject, pendingDistributions)
    }

    /**
     * True only when the filter is default and both the loaded and the pending lists are empty, so
     * an active filter with no matches still shows the list.
     */
    private val distributionsAreEmpty: Boolean
        get() = filter.isActive().not() && originalDistributions.isEmpty() && pendingDistributions.isEmpty()

    private fun showSearch() {
        appbar.visibility = View.VISIBLE
        distributionsLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE

        // Focus plus a forced soft keyboard lets the user type immediately.
        searchEditText.requestFocus()
        showSearchKeyboard()
    }

    private fun showSubjectDistribution() {
        appbar.visibility = View.GONE
        searchLayout.visibility = View.GONE
        distributionsLayout.visibility = View.GONE
        subjectDistributionLayout.visibility = View.VISIBLE
    }

    /**
     * Marks the values as restorable and drops loaded entries whose subject is already pending.
     * For example, loaded A, B, C with B pending leaves A and C listed.
     */
    private fun setSecurityDistributions(viewAction: ViewAction.SetSecurityDistributions) {
        this.originalDistributions = viewAction.securityDistributions
        this.securityDistributions = excludeAssigned(viewAction.securityDistributions).toMutableList()
        shouldRestoreValues = true
        refreshDistributionsView()
    }

    private fun setSecurityDistributionsRefreshing(refreshing: Boolean) {
        distributionsLayout.isRefreshing = refreshing
    }

    /**
     * The presenter's showMessage receives the search term.
     */
    private fun searchTerm(term: String) {
        presenter.showMessage(term)
    }

    /**
     * Matching is by subject id, not full equality.
     */
    private fun excludeAssigned(securityDistributions: List<SecurityDistribution>): List<SecurityDistribution> {
        val pendingIds = pendingDistributions.map { it.subject.id }
        return securityDistributions.filter { it.subject.id !in pendingIds }
    }

    /**
     * Jumps back to the top for new results; an empty result shows a title formatted with the
     * current search text.
     */
    private fun setSearchResults(viewAction: ViewAction.SetSearchResults) {
        searchAdapter.items = viewAction.searchResults
        searchRecyclerView.scrollToPosition(0)
        if (searchAdapter.items.isEmpty()) {
            searchRecyclerView.visibility = View.GONE
            searchEmptyStateView.visibility = View.VISIBLE

            val emptyDistributionSearchTitle = getString(R.string.document_distribution_search_empty_title, searchEditText.text)
            searchEmptyStateTitleTextView.text = emptyDistributionSearchTitle

        } else {
            searchEmptyStateView.visibility = View.GONE
            searchRecyclerView.visibility = View.VISIBLE
        }
        searchEditText.hideKeyboard()
    }

    /**
     * Moves a toggled distribution between the listed and the pending distributions.
     */
    private fun toggleDistribution(securityDistribution: SecurityDistribution) {
        // An identical entry already listed means nothing to do.
        if (securityDistributions.contains(securityDistribution)) {
            return
        } else if (originalDistributions.contains(securityDistribution)) {
            securityDistributions.add(securityDistribution)
            pendingDistributions.find { it.subject.id == securityDistribution.subject.id }
                ?.run { pendingDistributions.remove(this) }
        } else if (securityDistributions.find { it.subject.id == securityDistribution.subject.id }.also { securityDistributions.remove(it) } != null) {
            pendingDistributions.add(securityDistribution)
        } else if (securityDistribution.isPendingChanges) {
            pendingDistributions.find { it.subject.id == securityDistribution.subject.id }
                ?.run { pendingDistributions.remove(this) }
            pendingDistributions.add(securityDistribution)
        } else {
            // Otherwise any pending entry for the subject is discarded.
            pendingDistributions.find { it.subject.id == securityDistribution.subject.id }
                ?.let { pendingDistributions.remove(it) }
        }

        refreshDistributionsView()
    }

    /**
     * Pending entries always come first. When the filtered list is empty, the pending entries are
     * followed by a footer row; pending items are flagged visible only while a filter is active.
     */
    private fun updateAdapters() {
        val filteredAndSorted = filterAndSort(securityDistributions)
        val adapterItems: List<SecurityDisplayItem> =
            if (filteredAndSorted.isEmpty()) pendingDistributions.toDisplayItems() + listOf(
                SecurityDisplayItem.FooterItem
            )
            else (pendingDistributions + filteredAndSorted).toDisplayItems()

        distributionsAdapter.securityDistributions = adapterItems
        distributionsAdapter.pendingVisible = filter.isActive()
    }

    private fun showSearchedSubject(viewAction: ViewAction.ViewSearchedSecurityDistribution) {
        // The keyboard is hidden before the detail panel replaces the search panel.
        searchEditText.hideKeyboard()
        subjectDistributionLayout.bindDistribution(viewAction.securityDistribution, ccmpObject.objectType)
        stateSubject.onNext(State.SEARCHED_SUBJECT_DISTRIBUTION)
    }

    /**
     * Rebuilds the adapter, scrolls to the top, then pushes VIEW or VIEW_EMPTY_STATE, which relays
     * out the panels.
     */
    private fun refreshDistributionsView() {
        updateAdapters()
        distributionsRecyclerView.scrollToPosition(0)

        if (distributionsAreEmpty) stateSubject.onNext(State.VIEW_EMPTY_STATE) else stateSubject.onNext(State.VIEW)
    }

    /**
     * Like showDistributions, but it always shows the empty illustration and also hides the search
     * empty state.
     */
    private fun showEmptyState() {
        clearSearchText()

        searchEditText.clearFocus()

        appbar.visibility = View.VISIBLE
        searchLayout.visibility = View.GONE
        searchEmptyStateView.visibility = View.GONE
        subjectDistributionLayout.visibility = View.GONE
        securityDistributionFilterLayout.visibility = View.GONE
        distributionsRecyclerView.visibility = View.GONE
        distributionsLayout.visibility = View.VISIBLE
        distributionsEmptyStateView.visibility = View.VISIBLE
    }

    /**
     * Any staged change counts, whether added or reverted to a different value.
     */
    private val hasUnsavedChanges
        get() = pendingDistributions.size > 0
    //endregion

    //region Search

    private val stateSubjectInViewState: Boolean
        get() = stateSubject.value == State.VIEW || stateSubject.value == State.VIEW_EMPTY_STATE


    /**
     * SHOW_FORCED opens the keyboard even though the focus change was not made by the user.
     */
    private fun showSearchKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Searches for the typed term once typing has paused for 500 ms.
     */
    private val searchDisposable: Disposable
        get() = searchTermSubject
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(scheduler)
            .subscribe(::searchTerm)

    /**
     * Focus enters SEARCH only from VIEW or VIEW_EMPTY_STATE, so focus changes in other states do
     * not switch panels.
     */
    private fun setUpSearch() {
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            if (stateSubjectInViewState && hasFocus) {
                stateSubject.onNext(State.SEARCH)
            }
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                // i3 is the number of characters just inserted; an edit that inserts none, such as
                // a deletion or clearing, hides the clear button.
                if (i3 == 0)
                    clearSearchView.visibility = View.GONE
                else clearSearchView.visibility = View.VISIBLE
                // Every change feeds the debounced search, so only a pause in typing reaches the
                // presenter.
                searchTermSubject.onNext(charSequence.toString())
            }
        })
        clearSearchView.setOnClickListener { clearSearchText() }
    }
    //endregion

    //region Toolbar

    private fun setUpToolbar() {
        // The same menu is inflated again after a failed save, because showLoading clears it.
        toolbar.inflateMenu(R.menu.menu_document_distributions)
        toolbar.setOnMenuItemClickListener { onMenuItemClick(it) }
        toolbar.setNavigationOnClickListener {
            closeCallback()
        }
    }

    /**
     * Only the save item changes state, which starts showLoading and the save request; every click
     * is reported as handled.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> stateSubject.onNext(State.SAVE_PENDING)
        }
        return true
    }
    //endregion

    //region Failure handling
    private fun handleFailure(viewAction: ViewAction.DisplayError) {
        // A load or search failure only pushes its dialog state. A save failure first undoes
        // showLoading by hiding the progress overlay, showing the list, re-enabling search and
        // restoring the menu, so the user can try again.
        when (viewAction.errorType) {
            ErrorType.FAILED_TO_LOAD_DATA ->
                stateSubject.onNext(State.FAILED_TO_LOAD_DATA)
            ErrorType.FAILED_TO_SEARCH ->
                stateSubject.onNext(State.FAILED_TO_SEARCH)
            ErrorType.FAILED_TO_SAVE -> {
                progressBarLayout.visibility = View.GONE
                distributionsLayout.visibility = View.VISIBLE
                searchEditText.isEnabled = true

                toolbar.inflateMenu(R.menu.menu_document_distributions)
                stateSubject.onNext(State.FAILED_TO_SAVE)
            }
        }
    }
    //endregion
}
