/*
 * Supplies a Kodein module building the group management presenter, which sends a group's name to
 * the repository as a patch, records an edit analytics event on success and tells the view to
 * confirm or cancel the submission. Each request's subscription joins one CompositeDisposable, so
 * a view refresh disposes any pending patch.
 */
package com.melrolio.android.melrolio.presenter.group

import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent as AnalyticsGroup
import com.melrolio.android.melrolio.groupmanager.GroupRepository as GroupManager
import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.models.ccmp.group.GroupPatch
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.browse.submission.SubmissionView as GroupManagementView
import com.toxicbakery.logging.Arbor
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.lang.reflect.Proxy

val groupManagementModule = DI.Module("groupManagementModule") {
  // A provider binding makes a new presenter, with its own disposable set, on every retrieval; the
  // repository is the binding tagged GroupManager.
  bind<GroupManagementPresenter>() with provider {
    GroupManagementPresenterImpl(
        instance(tag = "GroupManager"),
        instance()
    )
  }
}

private class GroupManagementPresenterImpl(
  private val groupManager: GroupManager,
  private val analyticsGroup: AnalyticsGroup
) : BasePresenter<GroupManagementView>(), GroupManagementPresenter {

  private val disposables = io.reactivex.disposables.CompositeDisposable()

  /**
   * Only the name goes into the patch; updateGroup passes the id separately as the target.
   */
  private fun buildPatch(group: Group) = GroupPatch(group.name)

  override fun sendAnalytics() {
    analyticsGroup.viewGroupGeneral()
  }

  override fun refreshView() {
    // Clearing before the base refresh stops a late patch result from dispatching to the refreshed
    // view; clear keeps the set usable for later requests.
    disposables.clear()
    super.refreshView()
  }

  override fun createView(): GroupManagementView = Proxy.newProxyInstance(
      GroupManagementView::class.java.classLoader,
      arrayOf(GroupManagementView::class.java),
      NoopInvocationHandler
  ) as GroupManagementView

  override fun updateGroup(group: Group) {
    disposables.add(
        groupManager.patchGroup(group.id, buildPatch(group))
            .subscribe(
                {
                  analyticsGroup.groupEditGeneral()
                  requireView().dispatch(GroupManagementView.ViewEvent.ConfirmSubmission)
                },
                { error ->
                  Arbor.e(error)
                  requireView().dispatch(GroupManagementView.ViewEvent.CancelSubmission)
                }
            )
    )
  }

}

/**
 * The name the group management activity reads its module by.
 */
object GroupManagementModule {
  fun getModule() = groupManagementModule
}
