/*
 * Shows a folder and its contents in a folder selection layout, both read from intent extras as
 * JSON and parsed with the injected Gson. The presenter comes from the DI module that
 * provideOverridingModule supplies. onCreate sets the layout and then fills the container. Closing
 * the container goes through onBackPressed, which swaps in a slide-out animation. If either extra
 * is absent, an exception is thrown and creation fails.
 */
package com.melrolio.android.melrolio.ui.activities.folder

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.presentation.browse.folder.FolderView
import com.melrolio.android.melrolio.folder.presenter.FolderDeletionModule
import com.melrolio.android.melrolio.folder.presenter.FolderDeletionPresenter
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.ui.widget.browse.selection.folder.FolderSelectionViewLayout
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class FolderDeletionActivity : BaseMvpActivity<FolderView, FolderDeletionPresenter>(), FolderView {

    private val folderViewContainer: FolderSelectionViewLayout by bindView(R.id.document_folder_view_container)

    private val gson: Gson by instance()
    override val presenter: FolderDeletionPresenter by instance()

    private fun readCurrentFolder(): Folder {
        // A missing extra throws, so starting this screen without it fails inside onCreate; the
        // JSON is parsed into a single Folder.
        val currentFolder = intent.getStringExtra("extra_current_folder") ?: throw Exception("Missing Extra: extra_current_folder")
        return gson.fromJson(currentFolder, Folder::class.java)
    }

    private fun readCurrentFolderContent(): List<FolderContent> {
        val currentFolderContentString = intent.getStringExtra("extra_current_folder_content") ?: throw Exception("Missing Extra: extra_current_folder_content")
        // The anonymous TypeToken subclass keeps the generic List<FolderContent> type, so Gson
        // builds FolderContent elements instead of untyped maps.
        val typeToken = object : TypeToken<List<FolderContent>>() {}.type
        return gson.fromJson(currentFolderContentString, typeToken)
    }

    private fun initFolderSelection() {
        // Closing the layout takes the same path as the back button, so the exit animation applies
        // to both.
        folderViewContainer.closeCallback = { onBackPressed() }
        folderViewContainer.showCurrentFolder(readCurrentFolder(), readCurrentFolderContent())
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed to replace the default transition: the screen below uses
        // the stay animation and this one uses exit_to_right.
        overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
    }

    /**
     * Life cycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_deletion)
        // This must come after setContentView, because the container is bound to a view in that
        // layout.
        initFolderSelection()
    }

    override fun provideOverridingModule(): DI.Module = FolderDeletionModule.getModule()

}
