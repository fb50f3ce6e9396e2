/*
 * Names the search presenter contract: an MvpPresenter over MediaView with no extra members.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.documentviewer2.MediaView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface DocumentSearchPresenter : MvpPresenter<MediaView>
