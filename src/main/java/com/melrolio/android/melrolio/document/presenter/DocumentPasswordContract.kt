package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.view.document.DocumentPasswordView

/**
 * Adds no members; gives the password presenter its own binding type.
 */
interface DocumentPasswordContract : MvpPresenter<DocumentPasswordView>
