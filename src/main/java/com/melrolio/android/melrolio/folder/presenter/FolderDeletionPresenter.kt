/*
 * Declares the folder deletion presenter as an MVP presenter for the FolderView type, with no
 * members of its own.
 */
package com.melrolio.android.melrolio.folder.presenter

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.folder.FolderView as FolderDeletionView

interface FolderDeletionPresenter : MvpPresenter<FolderDeletionView>
