/*
 * Posts a TestSelected action on the browse event bus when a test row is tapped. The action
 * carries the browse context read from the attached view, the row index and the test object.
 * Unlike the search presenter, it has no branching or failure path of its own.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.BrowseAction.TestSelected
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class TestRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<TestRowView>(), TestRowPresenter {
	override fun openTest(test: ICCMPObject, index: Int) {
		// The index is passed through as given by the view holder's bindRow.
		browseEventBus.post(TestSelected(view.browseContext, index, test))
	}

	// Proxy whose calls all go to NoopInvocationHandler
	override fun createView(): TestRowView = Proxy.newProxyInstance(
		TestRowView::class.java.classLoader,
		arrayOf(TestRowView::class.java),
		NoopInvocationHandler
	) as TestRowView
}
