/*
 * Contract for a test-row presenter that opens a test at a list index.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface TestRowPresenter : MvpPresenter<TestRowView> {
	fun openTest(test: ICCMPObject, index: Int)
}
