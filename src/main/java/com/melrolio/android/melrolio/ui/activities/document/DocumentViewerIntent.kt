package com.melrolio.android.melrolio.ui.activities.document

import android.app.Activity
import android.content.Intent

/**
 * Opens DocumentViewerActivity for [documentId] for a result,
 * letting [func] adjust the intent before it is started.
 */
fun Activity.reloadDocument(
    documentId: String,
    func: Intent.() -> Unit = {}
) {
    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing viewer in the task and drops the activities above
    // it, instead of stacking a second viewer.
    val intent = Intent(this, DocumentViewerActivity::class.java)
        .setAction(Intent.ACTION_VIEW)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("document_id", documentId)

    intent.apply(func)
    // func runs after the defaults, so it can override the action, flags or document id before the
    // intent is sent.
    startActivityForResult(intent, 110)
}

/**
 * The same as [reloadDocument], in the form the viewer and the test screens call it.
 */
fun startDocumentViewerForResult(
    activity: Activity,
    documentId: String,
    func: Intent.() -> Unit = {}
) = activity.reloadDocument(documentId, func)
