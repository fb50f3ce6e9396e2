/*
 * Drives the browse screen. Once a BrowseView is attached, browse-bus and user-bus events are
 * forwarded to it, and every view event is reported to browse analytics. Opening a folder loads
 * its content and shows a loading state around the request. Every subscription sits in one
 * CompositeDisposable, which refreshView empties, so attachView must run again before the view
 * receives events. Hub access and the master-admin check read the site, login and privilege
 * stores.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.events.UserEvent as GlobalEvent
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.BrowseView
import com.melrolio.android.melrolio.presentation.browse.BrowseView.ViewEvent
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith
import java.lang.reflect.Proxy

internal class BrowsePresenter(
    private val analyticsBrowse: AnalyticsBrowse,
    private val browseEventBus: EventBus<BrowseEvent>,
    private val folderManager: FolderRepository,
    private val analyticsFolder: AnalyticsFolder,
    private val siteManager: SiteRepository,
    private val loginUserInfoStore: MutableValueStore<LoginUserInfo>,
    private val globalEventBus: EventBus<GlobalEvent>,
    private val userPrivilegeStore: PrivilegeStore
) : BasePresenter<BrowseView>(), BrowseContract {

    /**
     * Holds the bus, view-event and folder-request subscriptions; clear() disposes them all but
     * leaves the container usable for the next attachView.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Only reached from openFolder after an empty content result, so it switches off the loading
     * state that openFolder switched on, on both outcomes; on success no content event is sent to
     * the view.
     */
    private fun deleteFolder(folderId: String) {
        subscriptions.add(folderManager.deleteFolder(folderId)
            .subscribe(
                {
                    Arbor.d("Folder deleted with id: $folderId")
                    view.onViewEvent(ViewEvent.DataLoading(false))
                    analyticsFolder.folderDelete()
                },
                {
                    Arbor.w(it, "Failed to delete folder")
                    view.onViewEvent(ViewEvent.DataLoading(false))
                    view.onViewEvent(ViewEvent.ViewEventNone)
                }
            ))
    }

    private fun subscribeBrowseEvents(): Disposable {
        return browseEventBus.asObservable().subscribe(view::onBrowseEvent)
    }

    /**
     * Any view event, whatever its type, counts as a navigation to options in analytics.
     */
    private fun subscribeNavigation(): Disposable {
        return view.observeViewEvents()
            .subscribe { analyticsBrowse.navigateToOptions() }
    }

    private fun subscribeGlobalEvents(): Disposable {
        return globalEventBus.asObservable()
            .subscribe(view::onUserEvent) { error -> Arbor.e(error) }
    }

    /**
     * Dropping the subscriptions after the base refresh also cancels a folder load still in
     * flight, so its DataLoading(false) never reaches the view.
     */
    override fun refreshView() {
        super.refreshView()
        subscriptions.clear()
    }

    override fun attachView(view: BrowseView) {
        super.attachView(view)
        subscriptions.addAll(
            subscribeBrowseEvents(),
            subscribeNavigation(),
            subscribeGlobalEvents()
        )
    }

    /**
     * zipWith pairs the n-th feature list with the n-th login info, so a result appears only once
     * both have emitted; if features emits twice and login once, one Boolean comes out. The Elvis
     * operator binds tighter than &&, so a null enableHubAccess reads as false.
     */
    override fun observeHubAccess(): Observable<Boolean> {
        return siteManager.features.zipWith(loginUserInfoStore.observe())
            .map { (features, loginUserInfo) ->
                features.contains(Feature("HUB_SUBSCRIBER")) && loginUserInfo.user.enableHubAccess ?: false
            }
    }

    // An empty folder is deleted right away; otherwise its content is handed to the view
    override fun openFolder(folder: Folder) {
        // Loading is switched on before the request; every path below, including the delete,
        // switches it off again.
        view.onViewEvent(ViewEvent.DataLoading(true))
        subscriptions.add(folderManager.getFolderContent(folder.id)
            .subscribe(
                {
                    if (it.isEmpty()) {
                        deleteFolder(folder.id)
                    } else {
                        view.onViewEvent(ViewEvent.DataLoading(false))
                        view.onViewEvent(ViewEvent.FolderContentReturned(folder, it))
                    }
                },
                {
                    Arbor.w(it, "Failed to move folder content")
                    view.onViewEvent(ViewEvent.DataLoading(false))
                    view.onViewEvent(ViewEvent.ViewEventNone)
                }
            ))
    }

    /**
     * Reads the current privilege set synchronously, with no subscription.
     */
    override fun isMasterAdmin(): Boolean {
        return userPrivilegeStore.value.contains(Privilege.MASTER_ADMIN)
    }

    // View stand-in whose calls do nothing
    override fun createView(): BrowseView {
        return Proxy.newProxyInstance(
            BrowseView::class.java.classLoader,
            arrayOf(BrowseView::class.java),
            NoopInvocationHandler
        ) as BrowseView
    }
}
