/*
 * Connects the parent subject distribution screen to two event buses and four analytics helpers.
 * It subscribes to both buses at construction: a PresenterDismissedEvent makes the view navigate
 * back, and a DirectSubjectsChanged event pushes its distribution into the view. attachView
 * registers both subscriptions in a CompositeDisposable, and refreshView clears that container.
 * Outgoing calls post events on the security bus, and the tracking methods map each ObjectType to
 * one analytics call.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DirectSubjectChangeEvent
import com.melrolio.android.melrolio.browse.action.SecurityDistributionEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent as AnalyticsGroup
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.distribution.subject.ParentSubjectDistributionView as ParentSubjectDistributionLayoutView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Proxy

internal class ParentSubjectDistributionPresenterImpl(
    private val securityDistributionEventBus: EventBus<SecurityDistributionEvent>,
    private val directSubjectChangeEventBus: EventBus<DirectSubjectChangeEvent>,
    private val analyticsDocument: AnalyticsDocument,
    private val analyticsFolder: AnalyticsFolder,
    private val analyticsUser: AnalyticsUser,
    private val analyticsGroup: AnalyticsGroup
) : BasePresenter<ParentSubjectDistributionLayoutView>(), ParentSubjectDistributionPresenter {
    /**
     * Holds both bus subscriptions after attachView. Clearing it disposes them, so events posted
     * afterwards are no longer handled here.
     */
    private val disposables = CompositeDisposable()

    /**
     * This subscription starts during construction rather than in attachView. Only
     * PresenterDismissedEvent acts on the view; every other event type falls to Unit.
     */
    private val securityDistributionSubscription: Disposable = securityDistributionEventBus.asObservable()
        .subscribe { securityDistributionEvent ->
            when (securityDistributionEvent) {
                is SecurityDistributionEvent.PresenterDismissedEvent -> view.navigateBack()
                else -> Unit
            }
        }

    /**
     * Forwards each DirectSubjectsChanged distribution to the view, for example the one
     * DirectSubjectDistributionPresenterImpl posts after a selection.
     */
    private val directSubjectChangeSubscription: Disposable = directSubjectChangeEventBus.asObservable()
        .subscribe { directSubjectChangeEvent ->
            when (directSubjectChangeEvent) {
                is DirectSubjectChangeEvent.DirectSubjectsChanged -> view.setSecurityDistribution(
                    directSubjectChangeEvent.securityDistribution
                )
            }
        }

    /**
     * This presenter's own subscription ignores SecurityDistributionChangedEvent, so only other
     * subscribers react to it.
     */
    override fun postSecurityDistribution(securityDistribution: SecurityDistribution) {
        securityDistributionEventBus.post(SecurityDistributionEvent.SecurityDistributionChangedEvent(securityDistribution))
    }

    /**
     * DOCUMENT, FOLDER, USER and GROUP each trigger one analytics call, and any other type throws
     * a plain Exception.
     */
    override fun trackObjectOpened(objectType: ObjectType) {
        when (objectType) {
            ObjectType.DOCUMENT -> analyticsDocument.onDocumentOpened()
            ObjectType.FOLDER -> analyticsFolder.viewFolderDistributionDetailDirect()
            ObjectType.USER -> analyticsUser.trackViewDirectSecurityDetail()
            ObjectType.GROUP -> analyticsGroup.viewGroupSecurityDirect()
            else -> throw Exception("Analytics missing for that ObjectType.")
        }
    }

    /**
     * This handles the same four types and throws in the same way. For FOLDER, USER and GROUP it
     * calls the inherited-detail counterparts of the direct-detail calls in trackObjectOpened.
     */
    override fun trackObjectClosed(objectType: ObjectType) {
        when (objectType) {
            ObjectType.DOCUMENT -> analyticsDocument.onDocumentClosed()
            ObjectType.FOLDER -> analyticsFolder.viewFolderDistributionDetailInherited()
            ObjectType.USER -> analyticsUser.trackViewInheritedSecurityDetail()
            ObjectType.GROUP -> analyticsGroup.viewGroupSecurityInherited()
            else -> throw Exception("Analytics missing for that ObjectType.")
        }
    }

    override fun refreshView() {
        // Clearing before the base refresh disposes both bus subscriptions.
        disposables.clear()
        super.refreshView()
    }

    override fun close() {
        // This presenter ignores CloseEvent itself and leaves the reaction to other subscribers of
        // the bus.
        securityDistributionEventBus.post(SecurityDistributionEvent.CloseEvent)
    }

    override fun attachView(view: ParentSubjectDistributionLayoutView) {
        super.attachView(view)
        // These subscriptions were already running since construction; this step only registers
        // them for later disposal.
        disposables.addAll(
            securityDistributionSubscription,
            directSubjectChangeSubscription
        )
    }

    /**
     * Returns a proxy of the view interface that sends all calls to NoopInvocationHandler.
     */
    override fun createView(): ParentSubjectDistributionLayoutView = Proxy.newProxyInstance(
        ParentSubjectDistributionLayoutView::class.java.classLoader,
        arrayOf(ParentSubjectDistributionLayoutView::class.java),
        NoopInvocationHandler
    ) as ParentSubjectDistributionLayoutView
}
