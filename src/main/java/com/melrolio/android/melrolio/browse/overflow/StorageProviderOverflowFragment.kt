/*
 * Shows an overflow menu for one storage provider, which arrives as a JSON string under
 * "storage_provider_arg". The string is parsed with Gson only to show the account name. The same
 * raw string is passed on unchanged to the manage or disconnect screen. The presenter and Gson are
 * resolved through Kodein from the module that diModule returns. Tapping either row starts its
 * screen for a result, replaces the transition animation and then dismisses this fragment.
 */
package com.melrolio.android.melrolio.browse.overflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubDisconnectProviderActivity
import com.melrolio.android.melrolio.ui.activities.contenthub.ContentHubManageProviderActivity
import com.melrolio.android.melrolio.presentation.file.favorite.FavoritePlaceholderView
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.presenter.browse.overflow.browseStorageProviderOverflowPresenterModule
import com.melrolio.android.melrolio.presenter.browse.overflow.BrowseFolderOverflowContract as BrowseStorageProviderOverflowPresenter
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

@Suppress("TooManyFunctions")
class StorageProviderOverflowFragment :
    BaseMvpFragment<FavoritePlaceholderView, BrowseStorageProviderOverflowPresenter>(),
    FavoritePlaceholderView {

    private val nameTextView: TextView by bindView(R.id.storage_provider_name)
    private val generalView: View by bindView(R.id.general_layout)
    private val disconnectView: View by bindView(R.id.disconnect_layout)

    /**
     * Throws when the arguments bundle or the key is missing, so onViewCreated fails at once
     * instead of showing an empty name.
     */
    @Suppress("TooGenericExceptionThrown")
    private fun getStorageProviderArgument(): StorageProvider = gson.fromJson(
        arguments?.getString("storage_provider_arg")
            ?: throw Exception("Missing argument: storage_provider_arg"),
        StorageProvider::class.java
    )

    override val diModule: DI.Module get() = browseStorageProviderOverflowPresenterModule

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.bottom_sheet_overflow_storage_provider, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parsed object is used only for this label; both click handlers forward the original
        // JSON string instead of re-serialising the object.
        nameTextView.text = getStorageProviderArgument().identityProviderAccountName

        generalView.bindOpenActivityClick {
            Intent(activity, ContentHubManageProviderActivity::class.java)
                .putExtra(
                    "storage_provider_extra",
                    arguments?.getString("storage_provider_arg")
                )
        }

        disconnectView.bindOpenActivityClick {
            Intent(activity, ContentHubDisconnectProviderActivity::class.java)
                .putExtra(
                    "storage_provider_extra",
                    arguments?.getString("storage_provider_arg")
                )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The intent is built inside the listener, so the arguments are read when the row is tapped,
     * not when the listener is bound.
     */
    private fun View.bindOpenActivityClick(intentProvider: () -> Intent) {
        this.setOnClickListener {
            startActivityForResult(
                intentProvider(),
                10
            )
            // Called right after starting the activity so that the custom animations apply to that
            // launch.
            requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
            dismiss()
        }
    }

    /**
     * Resolved through the Kodein delegate and first needed when onViewCreated parses the
     * argument.
     */
    private val gson: Gson by instance<Gson>()

    override val presenter: BrowseStorageProviderOverflowPresenter by instance<BrowseStorageProviderOverflowPresenter>()
}
