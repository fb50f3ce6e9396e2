/*
 * Declares the operations on documents and their revisions, distributions, security entries and
 * standards. Most members return an RxJava Single, so nothing happens until a caller subscribes,
 * and the result or error arrives through that Single. Lookups and patches are keyed by a document
 * id string, while creating, deleting and publishing take the whole Document object.
 */
package com.melrolio.android.melrolio.api.document

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.Result
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.ccmp.standards.Standard
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch

import io.reactivex.Single

import java.io.File

interface DocumentRepository {

    fun getDocument(id: String): Single<Document>

    /**
     * Takes a file name alongside the Document and answers with a generic Result, not the created
     * Document.
     */
    fun createDocument(document: Document, fileName: String): Single<Result>

    fun deleteDocument(document: Document): Single<Result>

    /**
     * Emits Unit, so subscribers learn only whether the call finished or failed.
     */
    fun archiveAllRevisions(id: String): Single<Unit>

    fun patchDocument(id: String, patch: DocumentPatch): Single<Document>

    fun updateDocumentTags(id: String, tags: List<String>): Single<Unit>

    fun getDocumentRevisions(id: String): Single<List<DocumentRevision>>

    /**
     * The only member that returns a plain File directly rather than through a Single.
     */
    fun getDocumentRevisionFile(revision: DocumentRevision): File

    fun patchDocumentRevision(revision: DocumentRevision, patch: DocumentRevisionPatch): Single<DocumentRevision>

    /**
     * Takes a Query as well as the id, just as getDocumentSecurity does.
     */
    fun getDocumentDistributions(id: String, query: Query): Single<List<Distribution>>

    /**
     * Patches for distributions and for security both take a read-only List.
     */
    fun patchDocumentDistributions(id: String, patches: List<DistributionPatch>): Single<Unit>

    fun getDocumentSecurity(id: String, query: Query): Single<List<Security>>

    /**
     * A single Single covers the whole list of patches and yields only Unit on success.
     */
    fun patchDocumentSecurity(id: String, patches: List<SecurityPatch>): Single<Unit>

    fun getDocumentStandards(id: String): Single<List<Standard>>

    fun publishDocument(document: Document): Single<Result>
}
