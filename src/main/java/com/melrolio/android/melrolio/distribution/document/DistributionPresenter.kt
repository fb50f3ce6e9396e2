/*
 * Drives a screen that shows and edits who can reach a document, folder, user or group, merging
 * distribution records and security records into one SecurityDistribution per subject. To show an
 * object, the matching repositories are queried together, both lists are converted by the two
 * mapper objects, grouped by subject id and folded, and the result reaches the view as ViewAction
 * dispatches. To save, only entries whose pending values differ from the current ones become
 * patches, sent to the repository for that object type, after which the view is dismissed and
 * analytics are recorded. Two event buses feed view actions while a view is attached.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.browse.action.SecurityDistributionEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent as AnalyticsGroup
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.search.query.DocumentDistributionQuery
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.distribution.document.DocumentView as DistributionLayoutView
import io.reactivex.rxkotlin.zipWith
import com.toxicbakery.logging.Arbor
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

/**
 * Each ObjectType branch below picks one of the four repositories and one of the four analytics
 * helpers; types other than DOCUMENT, FOLDER, USER and GROUP end in a thrown Exception.
 */
internal class DistributionPresenter(
    private val documentManager: DocumentRepository,
    private val folderManager: FolderRepository,
    private val searchManager: SearchRepository,
    private val userManager: UserRepository,
    private val groupManager: GroupRepository,
    private val browseEventBus: EventBus<BrowseEvent>,
    private val securityDistributionEventBus: EventBus<SecurityDistributionEvent>,
    private val analyticsDocument: AnalyticsDocument,
    private val analyticsFolder: AnalyticsFolder,
    private val analyticsUser: AnalyticsUser,
    private val analyticsGroup: AnalyticsGroup
) : BasePresenter<DistributionLayoutView>(), DistributionDocumentPresenter {
    /**
     * Holds the load, save and event-bus subscriptions; clearing it cancels an in-flight load or
     * save along with the bus listeners.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept separate so that a new search can cancel only the previous search, without dropping
     * event subscriptions or a pending save.
     */
    private val searchDisposables = CompositeDisposable()

    override fun refreshView() {
        // Both sets are cleared before the base refresh, so replies to earlier requests are not
        // dispatched to the refreshed view; the bus subscriptions are dropped too and come back
        // only through attachView.
        disposables.clear()
        searchDisposables.clear()
        super.refreshView()
    }

    /**
     * Builds a view object through a dynamic proxy that implements DistributionLayoutView and
     * sends every call to NoopInvocationHandler.
     */
    override fun createView(): DistributionLayoutView =
        Proxy.newProxyInstance(
            DistributionLayoutView::class.java.classLoader,
            arrayOf(DistributionLayoutView::class.java),
            NoopInvocationHandler
        ) as DistributionLayoutView

    override fun attachView(view: DistributionLayoutView) {
        super.attachView(view)

        // Subscriptions are tied to attach; because refreshView clears them, attaching again after
        // a refresh is what restores them.
        disposables.addAll(
            subscribeToBrowseEvents(),
            subscribeToSecurityDistributionEvents()
        )
    }

    /**
     * The filter reads view.browseContext for each event, so only events for the currently
     * attached view's browse context get through.
     */
    private fun subscribeToBrowseEvents() =
        browseEventBus.asObservable()
            .filter { it.browseContext == view.browseContext }
            .subscribe(::handleBrowseEvent)

    private fun subscribeToSecurityDistributionEvents() =
        securityDistributionEventBus.asObservable()
            .subscribe(::handleSecurityDistributionEvent)

    /**
     * Only a security distribution picked from search is forwarded to the view; every other browse
     * action is dropped.
     */
    private fun handleBrowseEvent(action: BrowseEvent) {
        when (action) {
            is BrowseEvent.SecurityDistributionSelectedFromSearch -> view
                .dispatch(DistributionLayoutView.ViewAction.ViewSearchedSecurityDistribution(action.securityDistribution))
            else -> return
        }
    }

    /**
     * Runs a distribution search for the term and shows the hits. Clearing searchDisposables first
     * disposes any earlier search, so only the latest term's results or error reach the view; for
     * example, typing "ab" then quickly "abc" drops the "ab" response.
     */
    override fun showMessage(searchTerm: String) {
        view.dispatch(DistributionLayoutView.ViewAction.SetSearchRefreshing(true))
        searchDisposables.clear()

        searchDisposables.add(searchManager.search(DocumentDistributionQuery(searchTerm))
            .subscribe({
                // Each search hit is wrapped as a SearchSubjectViewItem paired with its result id.
                val results = it
                    .results
                    .map { doc ->
                        BrowseViewItem.SearchSubjectViewItem(
                            doc,
                            doc.result?.id ?: ""
                        )
                    }
                    .toList()

                // Refreshing is switched off before the list is set, and also on the error path,
                // so the spinner stops whether the search succeeds or fails.
                view.dispatch(DistributionLayoutView.ViewAction.SetSearchRefreshing(false))
                view.dispatch(DistributionLayoutView.ViewAction.SetSearchResults(results))
            }, {
                view.dispatch(DistributionLayoutView.ViewAction.SetSearchRefreshing(false))
                view.dispatch(DistributionLayoutView.ViewAction.DisplayError(DistributionLayoutView.ErrorType.FAILED_TO_SEARCH))

                // A failed search is logged at debug level after the view has been shown a
                // FAILED_TO_SEARCH error.
                Arbor.d(it)
            }))
    }

    /**
     * This function loads the list of distributions and the list of security objects.
     *
     * After loading both data sets, it merges them per subject and shows the result.
     */
    override fun showObject(ccmpObject: ICCMPObject) {
        // The refreshing flag is set before the request and cleared in both the success callback
        // and the error callback.
        view.dispatch(DistributionLayoutView.ViewAction.SetSecurityDistributionsRefreshing(true))

        // The merge runs inside map, so an exception thrown while merging reaches the same error
        // callback as a failed request.
        disposables.add(loadDistributionsAndSecurity(ccmpObject)
            .map { (distributions, securities) ->
                mergeSecurityDistributions(
                    distributions = distributions,
                    securities = securities
                )
            }
            .subscribe({ securityDistributions ->
                view.dispatch(DistributionLayoutView.ViewAction.SetSecurityDistributionsRefreshing(false))
                view.dispatch(DistributionLayoutView.ViewAction.SetSecurityDistributions(securityDistributions))
            }, {
                Arbor.w(it, "Failed to load distribution and security data.")
                view.dispatch(DistributionLayoutView.ViewAction.DisplayError(DistributionLayoutView.ErrorType.FAILED_TO_LOAD_DATA))
                view.dispatch(DistributionLayoutView.ViewAction.SetSecurityDistributionsRefreshing(false))
            }))
    }

    /**
     * Chooses the loader by object type. For any other type it throws at once while the chain is
     * being built, before anything is subscribed.
     */
    private fun loadDistributionsAndSecurity(ccmpObject: ICCMPObject): Single<Pair<List<Distribution>, List<Security>>> {
        return when (ccmpObject.objectType) {
            ObjectType.DOCUMENT -> loadDocumentDistributionsAndSecurity(ccmpObject.id)
            ObjectType.FOLDER -> loadFolderDistributionsAndSecurity(ccmpObject.id)
            ObjectType.USER -> loadUserDistributionsAndSecurity(ccmpObject.id)
            ObjectType.GROUP -> loadGroupDistributionsAndSecurity(ccmpObject.id)
            else -> throw Exception(describeUnsupportedObject(ccmpObject))
        }
    }

    /**
     * zipWith subscribes both repository calls and emits a Pair only when both succeed; if either
     * fails, the combined Single fails.
     */
    private fun loadDocumentDistributionsAndSecurity(id: String): Single<Pair<List<Distribution>, List<Security>>> {
        return documentManager
            .getDocumentDistributions(id, Query())
            .zipWith(
                documentManager.getDocumentSecurity(id, Query())
            )
    }

    private fun loadFolderDistributionsAndSecurity(id: String): Single<Pair<List<Distribution>, List<Security>>> {
        return folderManager
            .getFolderDistributions(id, Query())
            .zipWith(
                folderManager.getFolderSecurity(id, Query())
            )
    }

    /**
     * Users have no distribution list, so an empty one is paired with their security list and the
     * merge yields entries from security data alone.
     */
    private fun loadUserDistributionsAndSecurity(id: String): Single<Pair<List<Distribution>, List<Security>>> {
        return Single.just(listOf<Distribution>())
            .zipWith(
                userManager.getUserSecurity(id, Query())
            )
    }

    /**
     * Same shape as the user case: an empty distribution list paired with the group's security
     * list.
     */
    private fun loadGroupDistributionsAndSecurity(id: String): Single<Pair<List<Distribution>, List<Security>>> {
        return Single.just(listOf<Distribution>())
            .zipWith(
                groupManager.getGroupSecurity(id, Query())
            )
    }

    /**
     * Example: distributions [D(x)] and securities [S(x), S(y)] give the groups x → [D, S] and y →
     * [S], so there are two results in first-seen order, x then y.
     */
    private fun mergeSecurityDistributions(
        distributions: List<Distribution>,
        securities: List<Security>
    ): List<SecurityDistribution> {

        // Distribution-derived entries come first in the sequence, so within a subject group they
        // are folded before security-derived ones. This matters for the rules that let a later
        // entry win.
        val merged = distributions
            .asSequence()
            .map(mapDistributionToSecurityDistribution)
            .plus(
                securities
                    .asSequence()
                    .map(mapSecurityToSecurityDistribution)
            )

        // groupBy keeps its keys in first-appearance order and each group's elements in sequence
        // order.
        return merged.groupBy { it.subject.id }
            .values
            .map(::mergeSecurityDistributionGroup)
    }

    /**
     * Folds a subject's entries starting from a default SecurityDistribution. For permissions the
     * higher value wins and ties keep the earlier one. For assignment and assignedVia, a later
     * non-NONE or non-null value replaces the earlier one. The subject comes from the last entry,
     * and the two lists are concatenated with duplicates removed. Pending values start equal to
     * the merged current values, so an unedited entry yields no patch in showObjectDistributions.
     */
    private fun mergeSecurityDistributionGroup(objects: List<SecurityDistribution>): SecurityDistribution {
        return objects.fold(SecurityDistribution()) { p, n ->
            p.copy(
                subject = n.subject,
                assignment = pickAssignment(p, n),
                pendingAssignment = pickAssignmentOrDefault(p, n),
                assignedVia = pickAssignedVia(p, n),
                permission = pickHigherPermission(p, n),
                cascadingPermission = pickCascadingPermission(p, n),
                pendingPermission = pickHigherPermission(p, n),
                pendingCascadingPermission = pickCascadingPermission(p, n),
                inheritedPermission = pickInheritedPermission(p, n),
                inheritedCascadingPermission = pickInheritedCascadingPermission(p, n),
                permissionGrantedVia = pickInheritedPermissionSource(p, n),
                securities = p.securities.plus(n.securities).distinct(),
                distributions = p.distributions.plus(n.distributions).distinct()
            )
        }
    }

    /**
     * A NONE assignment never overrides: [A, NONE] keeps A, while [A, B] with both non-NONE ends
     * with B.
     */
    private fun pickAssignment(p: SecurityDistribution, n: SecurityDistribution) =
        if (n.assignment != DistributionAssignment.NONE) {
            n.assignment
        } else {
            p.assignment
        }

    /**
     * Values are compared with <, so their type's ordering decides which one wins; equal values
     * keep p.
     */
    private fun pickCascadingPermission(p: SecurityDistribution, n: SecurityDistribution) =
        if (p.cascadingPermission < n.cascadingPermission) {
            n.cascadingPermission
        } else {
            p.cascadingPermission
        }

    private fun pickInheritedCascadingPermission(p: SecurityDistribution, n: SecurityDistribution) =
        if (p.inheritedCascadingPermission < n.inheritedCascadingPermission) {
            n.inheritedCascadingPermission
        } else {
            p.inheritedCascadingPermission
        }

    private fun pickInheritedPermission(p: SecurityDistribution, n: SecurityDistribution) =
        if (p.inheritedPermission < n.inheritedPermission) {
            n.inheritedPermission
        } else {
            p.inheritedPermission
        }

    private fun pickHigherPermission(p: SecurityDistribution, n: SecurityDistribution) =
        if (p.permission < n.permission) {
            n.permission
        } else {
            p.permission
        }

    /**
     * Uses the same comparison as pickInheritedPermission, so the recorded source always belongs
     * to the entry whose inherited permission was kept; on a tie the earlier source stays.
     */
    private fun pickInheritedPermissionSource(p: SecurityDistribution, n: SecurityDistribution) =
        if (p.inheritedPermission < n.inheritedPermission) {
            n.permissionGrantedVia
        } else {
            p.permissionGrantedVia
        }

    /**
     * The latest non-null assignedVia wins; a null never erases an earlier value.
     */
    private fun pickAssignedVia(p: SecurityDistribution, n: SecurityDistribution) =
        n.assignedVia ?: p.assignedVia

    /**
     * Same rule as pickAssignment, so the merged pendingAssignment equals the merged assignment.
     */
    private fun pickAssignmentOrDefault(p: SecurityDistribution, n: SecurityDistribution) =
        if (n.assignment != DistributionAssignment.NONE) {
            n.assignment
        } else {
            p.assignment
        }

    /**
     * Posts PresenterDismissedEvent on the shared security bus, which this presenter also listens
     * to.
     */
    override fun showEmptyState() {
        securityDistributionEventBus.post(SecurityDistributionEvent.PresenterDismissedEvent)
    }

    /**
     * Records a filter-view analytics event for each object type and throws for any other type.
     */
    override fun showObjectType(objectType: ObjectType) {
        when (objectType) {
            ObjectType.DOCUMENT -> analyticsDocument.onSignatureStarted()
            ObjectType.FOLDER -> analyticsFolder.viewFolderDistributionFilter()
            ObjectType.USER -> analyticsUser.trackViewSecurityFilter()
            ObjectType.GROUP -> analyticsGroup.viewGroupSecurityFilter()
            else -> throw Exception("Unsupported ObjectType for distributions.")
        }
    }

    override fun showObjectDistributions(
        ccmpObject: ICCMPObject,
        securityDistributions: List<SecurityDistribution>
    ) {
        // An entry counts as changed when its pending assignment differs from its assignment; for
        // example, assignment NONE with a non-NONE pending assignment yields one
        // DistributionPatch.
        val changedDistributions =
            securityDistributions
                .filter { it.assignment != it.pendingAssignment }
                .map { it.toDistributionPatch() }
        // Security changes cover permission and cascading permission only; inherited values never
        // trigger a patch.
        val changedSecurities = securityDistributions
            .filter {
                it.permission != it.pendingPermission || it.cascadingPermission != it.pendingCascadingPermission
            }
            .map { it.toSecurityPatch() }

        // There are four cases. If both lists are non-empty, the two patch calls are zipped so
        // that both run and the save succeeds only if both do. If one list is non-empty, only that
        // patch is sent. If neither is, there is nothing to save.
        val completable: Single<*>? =
            if (changedDistributions.isNotEmpty() && changedSecurities.isNotEmpty()) {
                patchDistributions(ccmpObject = ccmpObject, patches = changedDistributions)
                    .zipWith(patchSecurity(ccmpObject = ccmpObject, patches = changedSecurities))
            } else if (changedDistributions.isNotEmpty()) {
                patchDistributions(ccmpObject = ccmpObject, patches = changedDistributions)
            } else if (changedSecurities.isNotEmpty()) {
                patchSecurity(ccmpObject = ccmpObject, patches = changedSecurities)
            } else {
                null
            }

        if (completable != null) {
            // On success the view is dismissed and analytics are then told which kinds of change
            // were saved; on failure the view stays open with a FAILED_TO_SAVE error.
            disposables.add(completable.subscribe({
                Arbor.d("Saved distribution and security data.")
                view.dispatch(DistributionLayoutView.ViewAction.Dismiss)
                trackDistributionChange(
                    ccmpObject.objectType,
                    changedDistributions.isNotEmpty(),
                    changedSecurities.isNotEmpty()
                )
            }, {
                Arbor.w(it, "Failed to save distribution and security data.")
                view.dispatch(DistributionLayoutView.ViewAction.DisplayError(DistributionLayoutView.ErrorType.FAILED_TO_SAVE))
            }))
        } else {
            // With no changes, the view is dismissed right away, with no request and no analytics.
            view.dispatch(DistributionLayoutView.ViewAction.Dismiss)
        }
    }

    /**
     * Distribution patches exist only for documents and folders; any other type throws while the
     * save chain is being built.
     */
    private fun patchDistributions(
        ccmpObject: ICCMPObject,
        patches: List<DistributionPatch>
    ): Single<Unit> {
        return when (ccmpObject.objectType) {
            ObjectType.DOCUMENT -> patchDocumentDistributions(
                id = ccmpObject.id,
                patches = patches
            )

            ObjectType.FOLDER -> patchFolderDistributions(
                id = ccmpObject.id,
                patches = patches
            )

            else -> throw Exception(describeUnsupportedObject(ccmpObject))
        }
    }

    private fun patchDocumentDistributions(
        id: String,
        patches: List<DistributionPatch>
    ): Single<Unit> {
        return documentManager.patchDocumentDistributions(id, patches)
    }

    private fun patchFolderDistributions(
        id: String,
        patches: List<DistributionPatch>
    ): Single<Unit> {
        return folderManager.patchFolderDistributions(id, patches)
    }

    /**
     * Security patches are routed for all four object types; any other type throws.
     */
    private fun patchSecurity(
        ccmpObject: ICCMPObject,
        patches: List<SecurityPatch>
    ): Single<Unit> {
        return when (ccmpObject.objectType) {
            ObjectType.DOCUMENT -> documentManager.patchDocumentSecurity(
                id = ccmpObject.id,
                patches = patches
            )

            ObjectType.FOLDER -> folderManager.patchFolderSecurity(ccmpObject.id, patches)
            ObjectType.USER -> userManager.patchUserSecurity(ccmpObject.id, patches)
            ObjectType.GROUP -> groupManager.patchGroupSecurity(ccmpObject.id, patches)
            else -> throw Exception(describeUnsupportedObject(ccmpObject))
        }
    }

    /**
     * Documents and folders report which kinds of change were saved; users and groups record a
     * single edit event.
     */
    private fun trackDistributionChange(
        objectType: ObjectType,
        hasDistributionChanges: Boolean,
        hasSecurityChanges: Boolean
    ) {
        when (objectType) {
            ObjectType.DOCUMENT -> analyticsDocument.onDocumentUpdated(
                hasDistributionChanges,
                hasSecurityChanges
            )

            ObjectType.FOLDER -> analyticsFolder.folderEditDistribution(
                hasDistributionChanges,
                hasSecurityChanges
            )

            ObjectType.USER -> analyticsUser.trackEditSecurity()
            ObjectType.GROUP -> analyticsGroup.groupEditSecurity()
            else -> throw Exception("Unsupported ObjectType for distributions.")
        }
    }

    /**
     * Builds the message for the exceptions thrown by the loaders and patchers on unsupported
     * types.
     */
    private fun describeUnsupportedObject(ccmpObject: ICCMPObject): String {
        return "Distributions for {${ccmpObject.objectType} are not currently supported"
    }

    /**
     * Function objects passed to map in mergeSecurityDistributions. They are read only when a
     * method runs after construction, so their place at the end of the class does not affect their
     * use.
     */
    private val mapDistributionToSecurityDistribution = DistributionToSecurityMapper
    private val mapSecurityToSecurityDistribution = SecurityToSecurityDistributionMapper

    /**
     * Pending edits and filter results from other screens become view actions, and CloseEvent
     * resets the view with Initialize; any event not matched here is ignored.
     */
    private fun handleSecurityDistributionEvent(event: SecurityDistributionEvent) {
        when (event) {
            is SecurityDistributionEvent.SecurityDistributionChangedEvent -> view.dispatch(
                DistributionLayoutView.ViewAction.UpdatePending(event.securityDistribution)
            )

            is SecurityDistributionEvent.CloseEvent -> view.dispatch(DistributionLayoutView.ViewAction.Initialize)
            is SecurityDistributionEvent.SecurityDistributionFilterReturnedEvent -> view
                .dispatch(DistributionLayoutView.ViewAction.ReturnedFromSecurityDistributionFilter(event.filter))
            else -> {}
        }
    }
}
