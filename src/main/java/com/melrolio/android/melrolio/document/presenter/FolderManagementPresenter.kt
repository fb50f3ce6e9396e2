/*
 * Declares a presenter contract bound to DocumentView that adds nothing to MvpPresenter.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentView

interface FolderManagementPresenter : MvpPresenter<DocumentView>
