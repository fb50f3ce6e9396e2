/*
 * Checks rules below the screens directly, with no app container: a folder presenter backed by a
 * repository on StandIn's api, a repository call the server refuses, the mapping of signature data
 * to a due state, and the ordering and header of distribution rows. The plain Application in
 * @Config keeps the app's own application class, and so its start-up, out of these tests. Each
 * test that uses StandIn signs in first and stops it in finally, so a failed assertion does not
 * leave it running.
 */
package com.melrolio.android.melrolio.docs

import android.view.LayoutInflater
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.encryption.FolderRepositoryImpl
import com.melrolio.android.melrolio.folder.presenter.FolderManagementPresenterImpl
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.presentation.browse.folder.FolderSaveView
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import java.lang.reflect.Proxy
import android.widget.FrameLayout
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.DocumentSignature
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionCallingContext
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.distribution.DistributionPatchSubject
import com.melrolio.android.melrolio.models.distribution.DistributionSubject
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.presenter.document.DocumentInfoPresenter.DocumentInfo.SignatureDue
import com.melrolio.android.melrolio.presenter.document.toDocumentInfo
import com.melrolio.android.melrolio.ui.distribution.LabelViewHolder
import com.melrolio.android.melrolio.ui.distribution.adapter.SecurityDistributionAdapter.DisplayItemFactory.toSecurityDisplayItems
import com.melrolio.android.melrolio.ui.distribution.adapter.SecurityDistributionAdapter.SecurityDisplayItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/** The rules the folder, document info and distribution screens rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentRulesTest {

    @Test
    fun aFolderNameLeftEmptyIsRefusedBeforeAnyRequest() {
        val standIn = StandIn()
        try {
            standIn.signIn("ben", "Ben#2024")
            // The same api object fills all three services the repository takes, together with a
            // fresh NavMapRegistry.
            val folders = FolderRepositoryImpl(standIn.api(), standIn.api(), standIn.api(), NavMapRegistry())
            // Every call on this proxy does nothing and returns null, so the presenter's analytics
            // calls have no effect.
            val noAnalytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsFolder::class.java)) { _, _, _ -> null } as AnalyticsFolder
            val seen = mutableListOf<FolderSaveView.ViewAction>()
            val presenter = FolderManagementPresenterImpl(folders, noAnalytics)
            // The view records every dispatched action. getString returns empty strings, so no
            // resources are needed.
            presenter.attachView(object : FolderSaveView {
                override fun dispatch(viewAction: FolderSaveView.ViewAction) { seen += viewAction }
                override fun getString(res: Int) = ""
                override fun getString(res: Int, vararg args: Any?) = ""
            })
            val policies = folders.getFolder("f-policies").blockingGet()
            val before = folders.getFolderContent(policies.id).blockingGet().size

            // A name made only of spaces, on a new folder, and an empty name, on an existing one,
            // must both be refused.
            presenter.createFolder(Folder(name = "  "), policies.id)
            presenter.saveFolder(policies.copy(name = ""))

            val refused = FolderSaveView.ViewAction.OnErrorEvent(FolderSaveView.FolderErrorEvent.UnknownError)
            // Each refusal dispatches exactly one UnknownError event and nothing else, so the
            // recorded list holds the same event twice.
            assertEquals(listOf(refused, refused), seen)
            // Neither request reached the server: the folder's child count and its stored name are
            // unchanged.
            assertEquals(before, folders.getFolderContent(policies.id).blockingGet().size)
            assertEquals("Policies", folders.getFolder("f-policies").blockingGet().name)
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun aDistributionChangeTheServerRefusesFailsTheSave() {
        val standIn = StandIn()
        try {
            // alice may view Policies but not edit it, so the server refuses her change.
            standIn.signIn("alice", "Alice#2024")
            val folders = FolderRepositoryImpl(standIn.api(), standIn.api(), standIn.api(), NavMapRegistry())
            val patch = DistributionPatch(DistributionPatchSubject("g-nurses", ObjectType.GROUP), DistributionAssignment.ASSIGN)
            // Success is mapped to true and any error to false, which turns the refusal into a
            // value to assert on instead of a thrown exception.
            val saved = folders.patchFolderDistributions("f-policies", listOf(patch)).map { true }.onErrorReturnItem(false).blockingGet()
            assertFalse(saved)
        } finally {
            standIn.stop()
        }
    }

    private fun dueState(signature: DocumentSignature?, revisionDueOn: Date? = null): SignatureDue =
        Document(activeRevision = DocumentRevision(
            signaturesDueOn = revisionDueOn,
            callingContext = DocumentRevisionCallingContext(signature = signature)
        )).toDocumentInfo().signatureDueOn

    @Test
    fun signatureDueStatesFollowSigningThenDueDateThenRequirement() {
        // Each date is one day (86,400,000 ms) either side of now, so each stays on its side of
        // the current time during the test.
        val past = Date(System.currentTimeMillis() - 86_400_000)
        val future = Date(System.currentTimeMillis() + 86_400_000)
        // Having been signed wins over a due date, even a future one.
        assertEquals(SignatureDue.SignedOn(past), dueState(DocumentSignature(isRequired = true, dueOn = future, lastSignedOn = past)))
        assertEquals(SignatureDue.DueOn(future), dueState(DocumentSignature(isRequired = true, dueOn = future)))
        // A due date already passed gives the overdue state instead of DueOn.
        assertEquals(SignatureDue.DueOnOverdue(past), dueState(DocumentSignature(isRequired = true, dueOn = past)))
        // A required signature without its own date takes the revision's due date.
        assertEquals(SignatureDue.DueOn(future), dueState(DocumentSignature(isRequired = true), revisionDueOn = future))
        // A required signature with no date of its own and no revision date is simply Required.
        assertEquals(SignatureDue.Required, dueState(DocumentSignature(isRequired = true)))
        // When the signature is not required, the revision's due date is ignored.
        assertEquals(SignatureDue.NotRequired, dueState(DocumentSignature(isRequired = false), revisionDueOn = future))
        assertEquals(SignatureDue.NotRequired, dueState(null))
    }

    @Test
    fun pendingChangesComeFirstUnderAHeaderThatCountsThem() {
        fun subject(id: String) = DistributionSubject(id = id)
        val unchanged = SecurityDistribution(subject = subject("u1"))
        val assigned = SecurityDistribution(subject = subject("u2"), pendingAssignment = DistributionAssignment.ASSIGN)
        val allowed = SecurityDistribution(subject = subject("g1"), pendingPermission = UserPermissions.VIEW)

        // Input order is assigned, allowed, unchanged. The two with a pending assignment or
        // permission come under a header counting 2, then a footer, then the unchanged entry as an
        // explicit item.
        val items = listOf(assigned, allowed, unchanged).toSecurityDisplayItems()
        assertEquals(listOf(
            SecurityDisplayItem.PendingHeader(2),
            SecurityDisplayItem.PendingChangeDisplayItem(assigned),
            SecurityDisplayItem.PendingChangeDisplayItem(allowed),
            SecurityDisplayItem.FooterItem,
            SecurityDisplayItem.ExplicitDisplayItem(unchanged)
        ), items)

        val context = RuntimeEnvironment.getApplication()
        // The theme is set before inflating, so that the layout's theme attributes resolve.
        context.setTheme(R.style.AppTheme)
        val row = LayoutInflater.from(context).inflate(R.layout.view_holder_document_distribution_label, FrameLayout(context), false)
        // The count argument chooses the wording: 2 gives the plural text and 1 the singular,
        // checked on the same row.
        LabelViewHolder(row).bindLabel(true, false, 2) {}
        assertEquals("2 pending changes", row.findViewById<TextView>(R.id.label).text.toString())
        LabelViewHolder(row).bindLabel(true, false, 1) {}
        assertEquals("1 pending change", row.findViewById<TextView>(R.id.label).text.toString())
    }
}
