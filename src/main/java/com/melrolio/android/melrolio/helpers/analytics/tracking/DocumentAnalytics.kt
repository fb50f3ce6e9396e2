/*
 * Reports the document lifecycle, signature and sharing callbacks of AnalyticsDocument as events
 * on the injected AnalyticsTracker, one fixed tag per callback. Most callbacks run logEvent inside
 * a withSiteAndUser block. Two call logEvent directly, and five build a small extras map for
 * logEventWithExtras. No state is kept, so the callbacks may come in any order and each logs on
 * its own.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

class DocumentAnalytics(private val analyticsProvider: AnalyticsTracker) : AnalyticsDocument {
    override fun onDocumentOpened() = analyticsProvider.logEvent("view_document_revision")
    /**
     * The flag goes out as an extra keyed Original, so one tag covers both true and false.
     */
    override fun setOriginal(original: Boolean) {
        val extras = mapOf(Pair("Original", original))
        analyticsProvider.logEventWithExtras("document_share_file", extras)
    }

    /**
     * Here logEvent is resolved inside the block that withSiteAndUser supplies, so whatever that
     * wrapper adds applies to this event and not to the plain logEvent calls.
     */
    override fun onDocumentClosed() = analyticsProvider.withSiteAndUser { logEvent("view_document_manage_revision") }
    override fun onDocumentUpdated(
        distributionsChanged: Boolean,
        securityChanged: Boolean,
    ) {
        // Both flags are always sent, even when false. For example, an edit that changed only
        // security logs Assignments=false, Security=true.
        val extras = mapOf(Pair("Assignments", distributionsChanged), Pair("Security", securityChanged))
        analyticsProvider.logEventWithExtras("document_edit_distribution", extras)
    }
    override fun onDocumentSaved() = analyticsProvider.withSiteAndUser { logEvent("view_document_distribution_detail_inherited")}
    override fun onDocumentShared() = analyticsProvider.withSiteAndUser { logEvent("document_copy_link")}
    override fun onDocumentContents(
        signable: Boolean,
        timed: Boolean,
        test: Boolean
    ) {
        // mapOf keeps insertion order, so the extras read signature, timer, test whichever flags
        // are true.
        val extras = mapOf(
            Pair("signature", signable),
            Pair("timer", timed),
            Pair("test", test)
        )
        analyticsProvider.logEventWithExtras("view_document", extras)
    }
    override fun onSignatureStarted() = analyticsProvider.withSiteAndUser { logEvent("view_document_distribution_filter")}
    override fun onSignatureCompleted() = analyticsProvider.withSiteAndUser { logEvent("view_document_distribution")}
    override fun onSignatureCancelled() = analyticsProvider.withSiteAndUser { logEvent("document_edit_revision")}
    override fun onDocumentDownloaded() = analyticsProvider.withSiteAndUser { logEvent("document_archive")}
    override fun onDocumentDeleted() = analyticsProvider.withSiteAndUser { logEvent("document_edit_general")}
    override fun onDocumentLoaded() = analyticsProvider.withSiteAndUser { logEvent("document_add_bookmark")}
    override fun onDocumentFailed() = analyticsProvider.withSiteAndUser { logEvent("document_remove_bookmark")}
    override fun setPublic(public: Boolean) {
        val extras = mapOf(Pair("publicStatus", public))
        analyticsProvider.logEventWithExtras("document_toggle_public", extras)
    }
    /**
     * Goes straight to logEvent without the withSiteAndUser wrapper, as onDocumentOpened does.
     */
    override fun onDocumentPrinted() = analyticsProvider.logEvent("view_document_reader_mode")
    override fun onDocumentEmailed() = analyticsProvider.withSiteAndUser { logEvent("view_document_general")}
    override fun onDocumentFavorited() = analyticsProvider.withSiteAndUser { logEvent("view_document_distribution_detail_direct")}
    /**
     * The provider id is logged as a String extra, while the other extras in this class carry
     * Booleans.
     */
    override fun onProviderSelected(providerId: String) {
        val extras = mapOf(Pair("providerId", providerId))
        analyticsProvider.logEventWithExtras("view_document_content_hub", extras)
    }
    override fun onDocumentExported() = analyticsProvider.withSiteAndUser { logEvent("view_document_manage_revisions_list")}
    override fun onDocumentArchived() = analyticsProvider.withSiteAndUser { logEvent("view_document_info")}
}
