/*
 * Binds the folder management presenter interface to its implementation, building a new one on
 * each retrieval from two dependencies the container resolves by type.
 */
package com.melrolio.android.melrolio.ui.presenter.folder

import com.melrolio.android.melrolio.folder.presenter.FolderManagementPresenter
import com.melrolio.android.melrolio.folder.presenter.FolderManagementPresenterImpl
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val folderManagementPresenterModule = DI.Module("folderManagementPresenterModule") {
  bind<FolderManagementPresenter>() with provider {
    FolderManagementPresenterImpl(instance(), instance())
  }
}
