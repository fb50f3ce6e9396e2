/*
 * Returns the same shared module on every call, so callers reach the folder presenter bindings
 * through this name.
 */
package com.melrolio.android.melrolio.folder.presenter

import com.melrolio.android.melrolio.ui.presenter.folder.folderManagementPresenterModule
import org.kodein.di.DI

/**
 * The module FolderManagementActivity asks for; the bindings are in ui.presenter.folder.
 */
object FolderManagementModule {
    fun getModule(): DI.Module = folderManagementPresenterModule
}
