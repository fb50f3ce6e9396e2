/*
 * Shows site-key information from a bottom-sheet layout, with a learn-more text that opens an
 * external web page. The presenter is injected from siteKeyInfoPresenterModule. The learn-more
 * view is bound by id through bindFragmentView, and its click listener is attached in
 * onViewCreated, once the inflated view exists.
 */
package com.melrolio.android.melrolio.ui.sitekeyinfo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.presenter.document.LockoutViewBinding
import com.melrolio.android.melrolio.presenter.document.SiteKeyInfoPresenter
import com.melrolio.android.melrolio.presenter.document.siteKeyInfoPresenterModule
import com.melrolio.android.melrolio.ui.mvp.BaseMvpFragment
import com.melrolio.android.melrolio.util.bindFragmentView
import org.kodein.di.DI
import org.kodein.di.instance

class SiteKeyInfoFragment : BaseMvpFragment<LockoutViewBinding, SiteKeyInfoPresenter>(), LockoutViewBinding {

    private val learnMoreTextView: TextView by bindFragmentView(R.id.site_key_info_learn_more)

    override val diModule: DI.Module
        get() = siteKeyInfoPresenterModule

    override val presenter: SiteKeyInfoPresenter by instance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_site_key_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        learnMoreTextView.setOnClickListener { onLearnMoreClick() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds an ACTION_VIEW intent for the URL in the site_key_learn_more_url string resource, so
     * the system picks an app that handles it, and starts it in a new task. startActivity throws
     * ActivityNotFoundException when no app can handle the intent.
     */
    private fun onLearnMoreClick() {
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(getString(R.string.site_key_learn_more_url)))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
