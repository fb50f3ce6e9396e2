/*
 * A custom view that wraps a CcmpObjectSelectionViewLayout so the user can pick one test, keeping
 * the current pick in a BehaviorSubject of browse items. Actions from the presenter enter through
 * showAction, go into a PublishSubject, and are handled on the main thread by a subscription made
 * on attach. On attach the view also inflates the empty and zero state views and gives the inner
 * layout a functionality provider built over the selection subject. Selecting or clearing replaces
 * the subject's value, then posts a delayed switch of the inner layout to its empty state. Saved
 * state stores the selection as parcelable SavedTest records.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.selection.CcmpObjectSelectionViewLayout
import com.melrolio.android.melrolio.ui.widget.browse.selection.CcmpObjectSelectionLayoutView as SelectionView
import com.melrolio.android.melrolio.ui.widget.browse.selection.test.TestSelectionLayoutView.TestSelectionAction as ViewAction
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance
import java.util.ArrayList

class TestSelectionViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MvpLayout<TestSelectionLayoutView, TestSelectionPresenter>(context, attrs, defStyleAttr), TestSelectionLayoutView {
    override val presenter: TestSelectionPresenter by instance()
    override val browseContext: BrowseContext
        get() = ccmpSelectionLayout.browseContext
    override val diModule: DI.Module
        get() = module
    /**
     * This Kodein factory takes the selection subject and is invoked in onAttachedToWindow.
     */
    private val functionalityProviderFactory: (Subject<List<BrowseViewItem<*>>>) -> TestFunctionalityProvider by factory()
    private val disposables = CompositeDisposable()
    /**
     * A PublishSubject only delivers to current subscribers, so actions sent before
     * onAttachedToWindow subscribes are not replayed.
     */
    private val viewActionSubject: Subject<ViewAction> = PublishSubject.create()
    private val layoutInflater by lazy { LayoutInflater.from(context) }
    /**
     * The platform medium animation duration, in milliseconds, is used as the delay before
     * closing.
     */
    private val animationTime by lazy { resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }
    private val closeRunnable by lazy {
        // Closing means telling the inner layout to show its empty state.
        Runnable { ccmpSelectionLayout.dispatchAction(SelectionView.ViewAction.ShowEmpty) }
    }
    private val ccmpSelectionLayout by bindView<CcmpObjectSelectionViewLayout>(R.id.test_selection_ccmp)
    /**
     * Starts with an empty list, so value is non-null from the first read. Every write in this
     * class is a list of zero or one item.
     */
    private val selectedTestsSubject: BehaviorSubject<List<BrowseViewItem<*>>> = BehaviorSubject.createDefault(listOf())

    // Exposed Functions
    fun setOnCloseListener(callback: () -> Unit) = ccmpSelectionLayout.setOnCloseListener(callback)

    // Exposed Overrides
    override fun showAction(viewAction: ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    // Overridden Functions
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each read of viewActionDisposable creates a new subscription, so every attach adds a
        // fresh one.
        disposables.add(viewActionDisposable)
        val testEmptyStateView = layoutInflater.inflate(R.layout.view_tests_empty_state, ccmpSelectionLayout, false)
        val testZeroStateView = layoutInflater.inflate(R.layout.view_tests_zero_state, ccmpSelectionLayout, false)
        ccmpSelectionLayout.setEmptyStateView(testEmptyStateView)
        ccmpSelectionLayout.setZeroStateView(testZeroStateView)
        // The factory runs on every attach. A re-attached view gets a new provider over the same
        // subject, so the selection carries over.
        ccmpSelectionLayout.setFunctionalityProvider(functionalityProviderFactory(selectedTestsSubject))
    }

    override fun onSaveInstanceState(): Parcelable? {
        val rootBundle = Bundle()
        val superParcelable = super.onSaveInstanceState()
        // The superclass state is nested under its own key so that onRestoreInstanceState can
        // unwrap it before reading the selection.
        rootBundle.putParcelable(STATE_ROOT_KEY, superParcelable)
        rootBundle.putParcelableArrayList(STATE_SELECTED_TEST_ID_KEY, selectedTestsToParcelableArrayList)
        return rootBundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is Bundle -> {
                val superParcelable = state.getParcelable<Parcelable?>(STATE_ROOT_KEY)
                super.onRestoreInstanceState(superParcelable)
                val selectedCcmpSavedObjects = state.getParcelableArrayList<SavedTest>(STATE_SELECTED_TEST_ID_KEY)
                // A missing list is treated as no selection.
                val selectedCcmpObjects = selectedCcmpSavedObjects?.map { it.toTest() } ?: emptyList()
                // Only the first saved test is restored. It goes through setSelectedTest, so no
                // close is scheduled on restore.
                if (selectedCcmpObjects.isNotEmpty()) {
                    setSelectedTest(selectedCcmpObjects.first())
                }
            }
        }
    }


    // Private Functions
    private val viewActionDisposable: Disposable
        get() = viewActionSubject
            .observeOn(mainThread())
            .subscribe(::handleViewAction)

    /**
     * The cast requires every item in the subject to be a SearchResultTestViewItem; any other item
     * type throws ClassCastException here.
     */
    private val selectedTestsToParcelableArrayList: ArrayList<SavedTest>
        get() = selectedTestsSubject.value
            .orEmpty()
            .map { item -> item as BrowseViewItem.SearchResultTestViewItem }
            .map { it.toSavedTest() }
            .let(::ArrayList)

    /**
     * Sets the selection without closing. It is used for restore and for the SetSelectedTest
     * action.
     */
    private fun setSelectedTest(test: Test) {
        selectedTestsSubject.onNext(listOf(test.searchResultTestViewItem))
    }

    /**
     * Replaces any earlier selection with this single test, then schedules the close.
     */
    private fun addSelectedTest(test: Test) {
        selectedTestsSubject.onNext(listOf(test.searchResultTestViewItem))
        scheduleClose()
    }

    private fun clearSelection() {
        selectedTestsSubject.onNext(emptyList())
        scheduleClose()
    }

    /**
     * Removing the pending runnable first restarts the delay instead of stacking closes. For
     * example, two selections 100 ms apart produce one close, animationTime after the second.
     */
    private fun scheduleClose() {
        ccmpSelectionLayout.dispatchAction(SelectionView.ViewAction.HideLoading)
        removeCallbacks(closeRunnable)
        postDelayed(closeRunnable, animationTime)
    }

    private fun handleViewAction(viewAction: ViewAction) = when (viewAction) {
        is ViewAction.SetSelectedTest -> setSelectedTest(viewAction.test)
        is ViewAction.SelectTest -> addSelectedTest(viewAction.test)
        is ViewAction.ClearSelection -> clearSelection()
    }

    /**
     * The item key is the test id with a "selected-" prefix, so id "42" becomes "selected-42".
     */
    private val Test.searchResultTestViewItem: BrowseViewItem.SearchResultTestViewItem
        get() = selectedId
            .let { key ->
                val searchCCMPObject = SearchCCMPObject(
                    id = id,
                    name = name,
                    objectStatus = objectStatus,
                    objectType = ObjectType.TEST
                )
                val searchResult = SearchResult(
                    result = searchCCMPObject
                )
                BrowseViewItem
                    .SearchResultTestViewItem(searchResult, key, true)
            }

    private val Test.selectedId: String
        get() = "selected-$id"

    /**
     * Missing result fields are saved as empty strings and ordinal 0.
     */
    private fun BrowseViewItem.SearchResultTestViewItem.toSavedTest(): SavedTest = let {
        val result = value.result
        SavedTest(
            id = result?.id.orEmpty(),
            name = result?.name.orEmpty(),
            objectType = result?.objectType?.ordinal ?: 0,
            objectStatus = result?.objectStatus?.ordinal ?: 0
        )
    }

    // Container Classes
    data class SavedTest(
        private val id: String,
        private val name: String,
        private val objectType: Int,
        private val objectStatus: Int,
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<SavedTest> {
            /**
             * The read order must match writeToParcel exactly: two strings, then two ints.
             */
            override fun createFromParcel(parcel: Parcel): SavedTest = SavedTest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<SavedTest?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeInt(objectType)
            parcel.writeInt(objectStatus)
        }

        /**
         * Stored ordinals index back into the enum values, so they depend on the enum order being
         * the same at restore time. An out-of-range ordinal throws.
         */
        fun toTest(): Test {
            return Test(
                id = id,
                name = name,
                objectType = ObjectType.values()[objectType],
                objectStatus = ObjectStatus.values()[objectStatus]
            )
        }
    }

    companion object {
        /**
         * Bundle keys for the nested superclass state and for the saved selection list.
         */
        private const val STATE_ROOT_KEY = "state_root"
        private const val STATE_SELECTED_TEST_ID_KEY = "state_selected_test_id"
    }
}
