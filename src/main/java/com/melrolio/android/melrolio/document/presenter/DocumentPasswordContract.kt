/*
 * Declares the password presenter contract as an MvpPresenter over the aliased document picker
 * view.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentPickerView as DocumentPasswordView

interface DocumentPasswordContract : MvpPresenter<DocumentPasswordView>
