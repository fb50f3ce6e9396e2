/*
 * Sets out what the share flow reads from its presenter: the site, the revision file, a base and a
 * public URL, and two analytics hooks.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.documentviewer2.SelectedRevisionView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import java.io.File

interface DocumentSharePresenter : MvpPresenter<SelectedRevisionView> {
    val site: Site
    /**
     * The downloaded file of the selected revision.
     */
    val documentFile: File
    val baseUrl: String
    val publicUrl: String
    fun trackShareAction()
    fun setAnalyticsEnabled(enabled: Boolean)
}
