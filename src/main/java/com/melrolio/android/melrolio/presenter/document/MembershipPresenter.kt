package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.melrolio.android.melrolio.models.ccmp.user.Member
import com.melrolio.android.melrolio.models.membership.ListableMember
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.SetMembershipData
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.SetSearchData
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.ViewEventBack
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.ViewEventDismiss
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.ViewEventLoad
import com.melrolio.android.melrolio.presentation.browse.SearchMembershipView.ViewEvent.ViewEventSave
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.toxicbakery.logging.Arbor
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith
import java.lang.reflect.Proxy

/**
 * Presenter for the membership screens. This class allows the user to search for users / groups and to add or
 * remove the memberships of a user or the members of a group.
 */
internal class MembershipPresenter(private val searchManager: SearchRepository,
                                   private val userManager: UserRepository,
                                   private val groupManager: GroupRepository,
                                   private val browseEventBus: EventBus<BrowseAction>
) : BasePresenter<SearchMembershipView>(),
        FolderContentView {
    //Composite disposable for the view lifecycle
    private val disposables = CompositeDisposable()

    /**
     * Forward any browse events to the view
     */
    private fun subscribeBrowseEvents(): Disposable {
        return browseEventBus.asObservable().subscribe(view::onBrowseEvent)
    }

    /**
     * Get a list of memberships for the user referenced by the provided [objectId].
     */
    private fun loadUserMemberships(objectId: String): Disposable {
        return userManager.getUserMemberships(objectId).subscribe({
            //Success
            view.onViewEvent(SetMembershipData(it.sortedBy { it.name }))
        }, {
            //Error
            Arbor.e(it)
            // A failed load closes the screen, since there is no membership list to edit.
            view.onViewEvent(ViewEventDismiss)
        })
    }

    /**
     * Get the members of the group referenced by the provided [objectId].
     */
    private fun loadGroupMembers(objectId: String): Disposable {
        return groupManager.getGroupMembers(objectId).subscribe({
            //Success
            view.onViewEvent(SetMembershipData(it.sortedBy { it.name }))
        }, {
            //Error
            Arbor.e(it)
            view.onViewEvent(ViewEventDismiss)
        })
    }

    /**
     * Searches for members that match the provided [searchTerm] string, against the provided [ccmpObject]
     */
    private fun searchMembers(searchTerm: String, ccmpObject: CCMPObject): Disposable {
        return searchManager.search(buildSearchQuery(searchTerm, ccmpObject.objectType)).subscribe({ response ->
            //Success
            val searchResults = response.results.filter {
                //Leave out results for a location/job title and the object that's being edited
                val isJobTitleOrLocation = it.result?.linkedJobTitle != null || it.result?.linkedLocation != null
                // Drops the object being edited so it can't be offered as a member of itself; a
                // result with no id is kept, since null never equals the object's id.
                val isLinkableObject = it.result?.id != ccmpObject.id

                // A result is kept only when it links neither a job title nor a location and is
                // not the edited object.
                return@filter !isJobTitleOrLocation && isLinkableObject
            }

            //Send the search results to the view.
            view.onViewEvent(SetSearchData(searchResults))
        }, {
            //Error
            Arbor.e(it)
            // A failed search returns to the previous step instead of closing the whole screen.
            view.onViewEvent(ViewEventBack)
        })
    }

    /**
     * Builds a search query based on the provided [object type][ObjectType]
     */
    private fun buildSearchQuery(searchTerm: String, ccmpObjectType: ObjectType): SearchQuery {
        return when (ccmpObjectType) {
            // A user can only join groups, so the search is limited to groups.
            ObjectType.USER -> SearchQuery(searchTerm, objectTypes = listOf(ObjectType.GROUP.serializedName))
            // A group can hold both users and other groups, so both types are searched.
            ObjectType.GROUP -> SearchQuery(searchTerm, objectTypes = listOf(ObjectType.USER.serializedName, ObjectType.GROUP.serializedName))
            else -> {
                // Thrown synchronously, before any Single exists, so the caller's error handler
                // never sees it.
                throw IllegalStateException("${ccmpObjectType.serializedName} is not supported.")
            }
        }
    }

    /**
     * Creates a Single that can be used to add the provided members to the provided object.
     */
    private fun addMembers(searchMemberships: List<ListableMember>, ccmpObject: CCMPObject): Single<Unit> {
        val membersSingle = when (ccmpObject.objectType) {
            ObjectType.USER -> userManager.postUserMemberships(ccmpObject.id, searchMemberships.toMemberships())
            ObjectType.GROUP -> groupManager.addGroupMembers(ccmpObject.id, searchMemberships.toMembers())
            else -> throw IllegalStateException("${ccmpObject.objectType} is not supported.")
        }
        return membersSingle
    }

    /**
     * Creates a Single that can be used to delete the provided list of memberships or group memberships for the
     * provided object id.
     */
    private fun removeMembers(searchMemberships: List<ListableMember>, ccmpObject: CCMPObject): Single<Unit> {
        val membersSingle = when (ccmpObject.objectType) {
            ObjectType.USER -> userManager.deleteUserMemberships(ccmpObject.id, searchMemberships.toMemberships())
            ObjectType.GROUP -> groupManager.deleteGroupMembers(ccmpObject.id, searchMemberships.toMembers())
            else -> throw IllegalStateException("${ccmpObject.objectType} is not supported.")
        }
        return membersSingle
    }

    /**
     * Transforms the pending, non-inherited entries of a List<ListableMember> to a List<Membership>
     */
    private fun List<ListableMember>.toMemberships(): List<Membership> {
        // Only entries with a pending change that are not inherited are sent, so inherited rows
        // passed in by the caller are silently dropped from the request body.
        return filter { it.pendingChange != ListableMember.PendingChange.NONE && !it.isInherited }.map {
            Membership(id = it.linkableCCMPObject.id,
                    objectType = it.linkableCCMPObject.objectType)
        }
    }

    /**
     * Transforms the pending, non-inherited entries of a List<ListableMember> to a List<Member>
     */
    private fun List<ListableMember>.toMembers(): List<Member> {
        // Same rule as toMemberships: unchanged and inherited entries never reach the group
        // request.
        return filter { it.pendingChange != ListableMember.PendingChange.NONE && !it.isInherited }.map {
            Member(id = it.linkableCCMPObject.id,
                    objectType = it.linkableCCMPObject.objectType)
        }
    }

    override fun createView(): SearchMembershipView {
        return Proxy.newProxyInstance(SearchMembershipView::class.java.classLoader,
                arrayOf(SearchMembershipView::class.java), NoopInvocationHandler) as SearchMembershipView
    }

    override fun attachView(view: SearchMembershipView) {
        super.attachView(view)
        // The bus subscription lives in the same composite as the load and save requests, so
        // clearing it later cancels all of them together.
        disposables.add(subscribeBrowseEvents())
    }

    override fun refreshView() {
        super.refreshView()
        // clear disposes every current subscription but keeps the composite usable, so a later
        // attachView can add to it again.
        disposables.clear()
    }

    override fun showObject(ccmpObject: CCMPObject) {
        when (ccmpObject.objectType) {
            // Loading uses the object's own repository; any other object type throws before a
            // request is made.
            ObjectType.USER -> disposables.add(loadUserMemberships(ccmpObject.id))
            ObjectType.GROUP -> disposables.add(loadGroupMembers(ccmpObject.id))
            else -> throw IllegalStateException("${ccmpObject.objectType.serializedName} is not supported.")
        }
    }

    override fun showNamedObject(searchTerm: String, ccmpObject: CCMPObject) {
        disposables.add(searchMembers(searchTerm, ccmpObject))
    }

    override fun showMembers(listableMembers: List<ListableMember>, ccmpObject: CCMPObject) {
        val addMemberships = listableMembers.filter { it.pendingChange == ListableMember.PendingChange.ADD }
        val removeMemberships = listableMembers.filter { it.pendingChange == ListableMember.PendingChange.REMOVE }

        // Exactly one of the three branches runs; an empty add list and an empty remove list both
        // mean nothing to save, which throws here instead of emitting an error to the view.
        disposables.add(when {
            //Add and delete memberships.
            addMemberships.isNotEmpty() && removeMemberships.isNotEmpty() -> {
                // Both requests run together through zipWith; if either fails the combined Single
                // errors and the view gets ViewEventSave, even though the other call may already
                // have succeeded on the server.
                addMembers(addMemberships, ccmpObject).zipWith(removeMembers(removeMemberships, ccmpObject))
            }
            //Add memberships
            addMemberships.isNotEmpty() -> {
                addMembers(addMemberships, ccmpObject)
            }
            //Delete memberships
            removeMemberships.isNotEmpty() -> {
                removeMembers(removeMemberships, ccmpObject)
            }
            else -> throw IllegalStateException("Saving requires pending changes.")
        }.subscribe({
            //Success
            view.onViewEvent(ViewEventLoad)
        }, {
            //Error
            Arbor.e(it)
            // On failure the view goes back to its save step so the pending changes can be
            // retried.
            view.onViewEvent(ViewEventSave)
        }))
    }

}
