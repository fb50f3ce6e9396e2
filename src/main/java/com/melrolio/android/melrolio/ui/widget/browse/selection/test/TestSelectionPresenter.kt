/*
 * Presenter contract for the test selection view, with nothing beyond MvpPresenter.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface TestSelectionPresenter : MvpPresenter<TestSelectionLayoutView>
