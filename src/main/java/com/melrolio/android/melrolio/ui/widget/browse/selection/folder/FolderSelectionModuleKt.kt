/*
 * Kodein module binding FolderSelectionPresenter with a provider, so each lookup creates a fresh
 * FolderSelectionPresenterImpl wired to the registered search, folder and analytics instances.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.folder

import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val presenterModule = DI.Module("folderSelectionViewPresenterModule") {
    bind<FolderSelectionPresenter>() with provider { FolderSelectionPresenterImpl(instance<SearchRepository>(), instance<FolderRepository>(), instance<AnalyticsFolder>()) }
}
