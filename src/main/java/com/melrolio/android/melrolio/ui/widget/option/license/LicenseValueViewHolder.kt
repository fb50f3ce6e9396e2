/*
 * List row holder that shows one license value's name and forwards taps on the whole row to a
 * callback given by its creator. Its presenter is resolved through Kodein from licenseValueModule,
 * which the holder hands to BaseViewHolder through diModule, so each resolution yields a fresh
 * LicenseValuePresenterImpl.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.ui.mvp.BaseViewHolder
import org.kodein.di.DI
import org.kodein.di.instance

class LicenseValueViewHolder(
        itemView: View,
        private val licenseSelectionListener: (LicenseItem.LicenseValueItem) -> Unit
) :
        BaseViewHolder<LicenseValueView, LicenseValuePresenter>(itemView),
        LicenseValueView {

    private val rowTitleView: TextView by bindView(R.id.row_title)

    override val presenter: LicenseValuePresenter by instance()

    fun bind(licenseValueItem: LicenseItem.LicenseValueItem) {
        // The listener is replaced on every bind, so a reused row reports the item it currently
        // shows and not one from an earlier bind.
        itemView.setOnClickListener {
            licenseSelectionListener(licenseValueItem)
        }
        rowTitleView.text = licenseValueItem.applicationLicense.name
    }

    override val diModule: DI.Module get() = licenseValueModule
}
