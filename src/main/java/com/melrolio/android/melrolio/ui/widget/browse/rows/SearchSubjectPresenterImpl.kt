/*
 * Converts a tapped search result into a SecurityDistributionSelectedFromSearch action and posts
 * it on the browse event bus. onSearchResultClick unwraps the result's object, buildBrowseEvent
 * picks a user or group mapping by object type, and the chosen builder wraps a DistributionSubject
 * in a new SecurityDistribution. The action is built completely before posting, so a missing
 * result or an unsupported type throws and nothing reaches the bus.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distribution.DistributionSubject
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

internal class SearchSubjectPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) :
    BasePresenter<SearchSubjectView>(),
    SearchSubjectPresenter {

    override fun onSearchResultClick(searchResult: SearchResult, position: Int) {
        // Only a null searchResult.result reaches the elvis branch, since buildBrowseEvent never
        // returns null; in that case a plain Exception is thrown.
        val browseAction = searchResult.result?.let { buildBrowseEvent(it, position) }
            ?: throw Exception("Missing required result")

        browseEventBus.post(browseAction)
    }

    /**
     * The group mapping copies linkedLocation and puts linkedJobTitle into linkedObjectTitle.
     * Person fields such as givenName and surname are not passed, so DistributionSubject's
     * defaults apply to them.
     */
    private fun buildGroupDistribution(searchCCMPObject: SearchCCMPObject): SecurityDistribution {
        return SecurityDistribution().apply {
            subject = DistributionSubject(
                linkedLocation = searchCCMPObject.linkedLocation,
                linkedObjectTitle = searchCCMPObject.linkedJobTitle,
                id = searchCCMPObject.id,
                siteId = searchCCMPObject.siteId,
                name = searchCCMPObject.name,
                objectType = searchCCMPObject.objectType,
                objectStatus = searchCCMPObject.objectStatus,
                externalId = searchCCMPObject.externalId)
        }
    }

    /**
     * The user mapping copies location, jobTitle, givenName and surname and leaves the linked
     * fields at their defaults. Both builders pass the same id, siteId, name, objectType,
     * objectStatus and externalId.
     */
    private fun buildUserDistribution(searchCCMPObject: SearchCCMPObject): SecurityDistribution {
        return SecurityDistribution().apply {
            subject = DistributionSubject(
                location = searchCCMPObject.location,
                jobTitle = searchCCMPObject.jobTitle,
                givenName = searchCCMPObject.givenName,
                surname = searchCCMPObject.surname,
                id = searchCCMPObject.id,
                siteId = searchCCMPObject.siteId,
                name = searchCCMPObject.name,
                objectType = searchCCMPObject.objectType,
                objectStatus = searchCCMPObject.objectStatus,
                externalId = searchCCMPObject.externalId
            )
        }
    }

    private fun buildBrowseEvent(searchCCMPObject: SearchCCMPObject, position: Int): BrowseAction {
        val searchSubjectBrowseContext = requireView().browseContext

        // Only USER and GROUP are mapped; every other ObjectType value throws, and the message
        // names that type.
        val distribution = when (searchCCMPObject.objectType) {
            ObjectType.USER -> buildUserDistribution(searchCCMPObject)
            ObjectType.GROUP -> buildGroupDistribution(searchCCMPObject)
            else -> throw Exception("Unhandled ObjectType, ${searchCCMPObject.objectType}")
        }

        return BrowseAction.SecurityDistributionSelectedFromSearch(searchSubjectBrowseContext, distribution, position)
    }

    override fun createView(): SearchSubjectView = Proxy.newProxyInstance(
        SearchSubjectView::class.java.classLoader,
        arrayOf<Class<*>>(SearchSubjectView::class.java),
        NoopInvocationHandler
    ) as SearchSubjectView
}
