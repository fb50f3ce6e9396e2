/*
 * Registers FolderDeletionPresenterImpl as a Kodein provider binding, so each lookup builds a new
 * instance, and FolderDeletionModule.getModule returns that same module object.
 */
package com.melrolio.android.melrolio.folder.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val module = DI.Module("folderDeletionPresenterModule") {
    bind<FolderDeletionPresenter>() with provider {
        FolderDeletionPresenterImpl()
    }
}

/**
 * The name FolderDeletionActivity asks for.
 */
object FolderDeletionModule {
    fun getModule(): DI.Module = module
}
