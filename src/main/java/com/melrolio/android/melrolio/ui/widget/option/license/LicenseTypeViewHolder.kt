/*
 * Recycler row that shows one licence-type heading; its presenter comes from Kodein through
 * licenseTypeViewHolderModule.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import android.view.View
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.BaseViewHolder
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.instance

class LicenseTypeViewHolder(itemView: View) : BaseViewHolder<LicenseTypeView, LicenseTypePresenter>(itemView), LicenseTypeView {
    /**
     * The heading text is written into the row_title view.
     */
    private val titleView: TextView by bindView(R.id.row_title)
    /**
     * The presenter is resolved lazily from DI, using the module returned by diModule.
     */
    override val presenter by instance<LicenseTypePresenter>()

    override val diModule: DI.Module
        get() = licenseTypeViewHolderModule

    fun bindLicenseType(licenseTypeItem: LicenseItem.LicenseTypeItem) {
        // Shows the licence string that the group was keyed by.
        titleView.text = licenseTypeItem.licenseName
    }

    fun createPresenter(): LicenseTypePresenter {
        return presenter
    }
}
