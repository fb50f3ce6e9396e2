/*
 * Full-screen dialog that shows a site agreement text with accept and decline buttons.
 * showAgreement must run before the view is created, because onViewCreated copies the stored text
 * into the text view only once. Decline runs its callback and dismisses the dialog, while accept
 * only runs its callback and leaves dismissal to that code.
 */
package com.melrolio.android.melrolio.document.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.presentation.browse.SearchView
import com.melrolio.android.melrolio.presenter.document.SiteAgreementPresenter
import com.melrolio.android.melrolio.presenter.document.siteAgreementPresenterModule
import com.melrolio.android.melrolio.ui.mvp.PresenterDialogFragment
import kotlinx.android.synthetic.main.view_site_agreement_layout.*
import org.kodein.di.DI
import org.kodein.di.instance

class SiteAgreementDialogFragment : PresenterDialogFragment<SearchView, SiteAgreementPresenter>(),
                                    SearchView {

    // Vars.
    private var agreementText: String = ""
    /**
     * The no-op defaults make a button tap before showAgreement do nothing instead of failing.
     */
    private var declineCallback: () -> Unit = {}
    private var acceptCallback: () -> Unit = {}

    override val presenter: SiteAgreementPresenter by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it applies before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialogFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setTitle(R.string.login_site_agreement_title)

        // A later showAgreement call will not change the text already shown.
        siteAgreementTextView.text = agreementText

        // The listener reads the field when clicked, so the callback from the latest showAgreement
        // call is the one that runs.
        accept_agreement_button.setOnClickListener {
            acceptCallback()
        }

        decline_agreement_button.setOnClickListener {
            declineCallback()
            // Only decline dismisses the dialog here.
            dialog?.dismiss()
        }
    }

    override val diModule: DI.Module get() = siteAgreementPresenterModule


    fun showAgreement(agreement: String,
                      declineCallback: () -> Unit,
                      acceptCallback: () -> Unit): Unit {
        this.agreementText = agreement
        this.declineCallback = declineCallback
        this.acceptCallback = acceptCallback
    }

    // Lifecycle.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_site_agreement_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
