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

import j.a.x

import java.io.File

interface DocumentRepository {

    fun getDocument(id: String): x<Document>

    fun createDocument(document: Document, fileName: String): x<Result>

    fun deleteDocument(document: Document): x<Result>

    fun archiveAllRevisions(id: String): x<Unit>

    fun patchDocument(id: String, patch: DocumentPatch): x<Document>

    /**
     * The full tag list is passed in one call, and the result carries no value beyond completion.
     */
    fun updateDocumentTags(id: String, tags: List<String>): x<Unit>

    fun getDocumentRevisions(id: String): x<List<DocumentRevision>>

    /**
     * Unlike the other members, this returns a File directly rather than wrapped in x, so the
     * caller gets it immediately.
     */
    fun getDocumentRevisionFile(revision: DocumentRevision): File

    fun patchDocumentRevision(revision: DocumentRevision, patch: DocumentRevisionPatch): x<DocumentRevision>

    fun getDocumentDistributions(id: String, query: Query): x<MutableList<Distribution>>

    /**
     * Patches for distributions take a MutableList, while security patches take a read-only List.
     */
    fun patchDocumentDistributions(id: String, patches: MutableList<DistributionPatch>): x<Unit>

    fun getDocumentSecurity(id: String, query: Query): x<MutableList<Security>>

    fun patchDocumentSecurity(id: String, patches: List<SecurityPatch>): x<Unit>

    fun getDocumentStandards(id: String): x<MutableList<Standard>>

    fun publishDocument(document: Document): x<Result>
}
