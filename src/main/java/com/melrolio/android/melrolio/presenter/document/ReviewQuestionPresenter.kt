/*
 * Declares the review question presenter contract over ContentHubView, aliased ReviewQuestionView,
 * adding nothing to MvpPresenter.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.ContentHubView as ReviewQuestionView

interface ReviewQuestionPresenter : MvpPresenter<ReviewQuestionView>
