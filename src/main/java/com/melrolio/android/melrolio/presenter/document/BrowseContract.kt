/*
 * Declares what the browse screen's presenter offers beyond attaching a BrowseView: a hub-access
 * stream, opening a folder and a master-admin check.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.presentation.browse.BrowseView
import io.reactivex.Observable

interface BrowseContract: MvpPresenter<BrowseView> {
    fun observeHubAccess(): Observable<Boolean>
    fun openFolder(folder: Folder)
    fun isMasterAdmin(): Boolean
}
