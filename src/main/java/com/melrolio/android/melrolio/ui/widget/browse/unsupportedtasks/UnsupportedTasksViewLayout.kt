/*
 * Android view that shows a refreshable list of browse items, linking an MVP presenter to a
 * RecyclerView through RxJava subjects. The presenter calls performViewAction, which feeds a
 * PublishSubject; handleViewAction then either pushes an item list into a BehaviorSubject, which
 * updateAdapter consumes on the main thread, or asks the presenter to refresh. Subscriptions are
 * made in onAttachedToWindow and cleared in onDetachedFromWindow, so actions sent while detached
 * are lost while the last item list is replayed on reattach. The refresh spinner is on from
 * inflation until a list arrives that is empty or does not start with a placeholder.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseAdapter
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.ListDividerDecoration
import com.melrolio.android.melrolio.ui.widget.browse.functionality.BrowseContract
import com.melrolio.android.melrolio.ui.widget.browse.functionality.TransformingProvider
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getColor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.instance

class UnsupportedTasksViewLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : MvpLayout<UnsupportedTasksLayoutView, UnsupportedTasksViewPresenter>(context, attributeSet, defStyleAttr),
        UnsupportedTasksLayoutView {


    /**
     * clear() in onDetachedFromWindow disposes both subscriptions but keeps the container usable,
     * so the next attach can add new ones.
     */
    private val disposables = CompositeDisposable()

    /**
     * Keeps the latest list, so resubscribing after a reattach redraws it at once.
     */
    private val browseItemsSubject = BehaviorSubject.create<List<BrowseViewItem<*>>>()
    /**
     * Actions emitted while no subscriber exists, such as before attach, are not buffered.
     */
    private val viewActionSubject: Subject<UnsupportedTasksLayoutView.ViewAction> = PublishSubject.create()
    /**
     * Retains the provider, so subscribers to selectionProviderObservable that arrive after attach
     * still receive it.
     */
    private val functionalityProviderSubject: Subject<TransformingProvider> = BehaviorSubject.create()

    private val toolbar: Toolbar by bindView(R.id.unsupported_tasks_toolbar)
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.unsupported_tasks_swipe_refresh)
    private val recyclerView: RecyclerView by bindView(R.id.unsupported_tasks_recycler_view)

    /**
     * Lazy, so the adapter and its browseContext are first built when onFinishInflate assigns it
     * to the RecyclerView.
     */
    private val adapter: BrowseAdapter by lazy {
        BrowseAdapter(browseContext)
    }

    /**
     * Uses the view id as it stands at first access; later id changes do not affect it.
     */
    override val browseContext by lazy {
        BrowseContext(id.toString())
    }

    private val functionalityProvider: UnsupportedTasksFunctionalityProvider by instance()

    override val diModule get() = module


    override val presenter: UnsupportedTasksViewPresenter by instance()

    private fun submitItems(items: List<BrowseViewItem<*>>) {
        browseItemsSubject.onNext(items)
    }

    private fun handleViewAction(viewAction: UnsupportedTasksLayoutView.ViewAction) {
        when (viewAction) {
            is UnsupportedTasksLayoutView.ViewAction.DisplayItemList -> {
                submitItems(viewAction.itemList)
            }
            is UnsupportedTasksLayoutView.ViewAction.DisplayNothing -> {
                // An empty state from the presenter is answered with a refresh request, showing
                // the spinner meanwhile.
                requestRefresh()
            }
        }
    }

    private fun requestRefresh() {
        swipeRefreshLayout.isRefreshing = true
        presenter.onEvent(UnsupportedTasksViewPresenter.ViewEvent.RefreshEvent)
    }

    private fun updateAdapter(items: List<BrowseViewItem<*>>) {
        adapter.items = items

        // Posted so the scroll runs on a later main-loop turn, after the adapter change has been
        // handled.
        post {
            recyclerView.layoutManager?.scrollToPosition(0)
        }

        // For example, [] or [task, …] turn the spinner off, while [placeholder, …] keeps it on.
        swipeRefreshLayout.isRefreshing = items.isNotEmpty() && items[0] is BrowseViewItem.PlaceholderViewItem
    }

    private fun getBrowseViewItemDisposable(): Disposable {
        return browseItemsSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAdapter)
    }

    private fun getViewActionDisposable(): Disposable {
        return viewActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleViewAction)
    }

    override fun performViewAction(viewAction: UnsupportedTasksLayoutView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override val selectionProviderObservable: Observable<BrowseContract>
        get() = functionalityProviderSubject.map { provider -> provider }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        disposables.addAll(
                getBrowseViewItemDisposable(),
                getViewActionDisposable()
        )

        // Emitted after subscribing, and again on every reattach; the BehaviorSubject also hands
        // it to later subscribers.
        functionalityProviderSubject.onNext(functionalityProvider)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        recyclerView.adapter = adapter

        swipeRefreshLayout.setColorSchemeColors(
                getColor(R.color.colorPrimary),
                getColor(R.color.colorPrimaryDark)
        )
        // A user pull sends the same RefreshEvent as requestRefresh; SwipeRefreshLayout shows its
        // own indicator during the pull.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.onEvent(UnsupportedTasksViewPresenter.ViewEvent.RefreshEvent)
        }
        // Spinner stays on until updateAdapter receives a list that does not start with a
        // placeholder.
        swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Invoked when the toolbar navigation icon is clicked; calling this again replaces the
     * previous listener.
     */
    fun setOnBackPressListener(callback: () -> Unit) {
        toolbar.setNavigationOnClickListener { callback() }
    }
}
