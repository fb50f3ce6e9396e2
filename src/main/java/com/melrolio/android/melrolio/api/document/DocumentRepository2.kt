/*
 * Turns the DocumentRepository operations into network calls made through the document, revision,
 * revision-patch, distribution and security APIs. Results come back as RxJava Singles after the
 * response wrapper transformers unpack them. getDocument makes two requests in order: it fetches
 * the document, then attachRevision fetches the revision named by documentRevisionId and stores it
 * on that same document object. Signing calls need an identity first: createDocument uses the
 * first emitted auth user's login with a password, and publishDocument pairs a stored biometric
 * guid with the device id. The distribution and security patches check the HTTP status themselves
 * instead of using a transformer.
 */
package com.melrolio.android.melrolio.api.document

import com.melrolio.android.melrolio.api.DistributionAPI
import com.melrolio.android.melrolio.api.DocumentAPI
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.DocumentRevisionPatchAPI
import com.melrolio.android.melrolio.api.SecurityAPI
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.auth.AuthRepository2
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.Result
import com.melrolio.android.melrolio.models.authentication.AuthCredentials
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.document.getTempDocumentFile
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.ccmp.document.revision.SignDocumentRevision
import com.melrolio.android.melrolio.models.ccmp.standards.Standard
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.response.SingleResponseBodyTransformer
import com.melrolio.android.melrolio.models.response.resultMapper
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import io.reactivex.rxkotlin.zipWith

import io.reactivex.Single

import java.io.File
import java.io.IOException

/**
 * cacheDir is read only by getDocumentRevisionFile. The two auth repositories have separate jobs:
 * authUserManager supplies the signed-in user's login, and encryptedAuthManager supplies the
 * biometric guid used by publishDocument.
 */
internal class DocumentRepository2(
        private val cacheDir: File,
        private val documentAPI: DocumentAPI,
        private val documentRevisionAPI: DocumentRevisionAPI,
        private val documentRevisionPatchAPI: DocumentRevisionPatchAPI,
        private val encryptedAuthManager: AuthRepository2,
        private val authUserManager: AuthRepository,
        private val distributionAPI: DistributionAPI,
        private val securityAPI: SecurityAPI,
        private val settingsManager: SettingsStore
) : DocumentRepository {

    override fun archiveAllRevisions(documentId: String): Single<Unit> {
        // The response body is unwrapped so that a failed response still errors, then mapped to
        // Unit, so callers only learn whether the call succeeded or failed.
        return documentAPI.archiveAllRevisions(documentId)
                .compose(SingleResponseBodyTransformer())
                .map { }
    }

    override fun createDocument(document: Document, password: String): Single<Result> {
        // Signs the document's active revision with a login and password. firstOrError takes only
        // the user current at subscription; if the stream completes without emitting one, the
        // Single fails with NoSuchElementException before any request is sent. An error Result
        // from resultMapper is emitted as a value, not thrown.
        return authUserManager.observeAuthUser()
                .firstOrError()
                .flatMap { user ->
                    documentRevisionAPI.signDocumentRevisionWithCredentials(
                            document.id,
                            document.activeRevision.id,
                            AuthCredentials(user.login, password)
                    )
                }
                .map { it.resultMapper() }
    }

    override fun deleteDocument(document: Document): Single<Result> {
        // Signs the active revision with no credentials in the body. As in createDocument, a
        // failure mapped by resultMapper reaches the caller as a Result value.
        return documentRevisionAPI.signDocumentRevision(document.id, document.activeRevision.id)
                .map { it.resultMapper() }
    }

    override fun getDocument(documentId: String): Single<Document> {
        // The revision request starts only after the document has been unwrapped, so a failure in
        // either request fails the whole Single.
        return documentAPI.getDocument(documentId)
                .compose(ResponseWrapper.SingleResponseTransformer())
                .flatMap { doc ->
                    attachRevision(doc)
                }
    }

    override fun getDocumentDistributions(documentId: String, query: Query): Single<List<Distribution>> {
        return distributionAPI.getDocumentDistributions(documentId, query)
                .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    /**
     * Runs synchronously with no network call; it only derives a path under cacheDir for the
     * revision and returns it.
     */
    override fun getDocumentRevisionFile(documentRevision: DocumentRevision): File {
        return documentRevision.getTempDocumentFile(cacheDir)
    }

    override fun getDocumentRevisions(documentId: String): Single<List<DocumentRevision>> {
        return documentRevisionAPI.getRevisions(documentId)
                .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun getDocumentSecurity(documentId: String, query: Query): Single<List<Security>> {
        return securityAPI.getDocumentSecurity(documentId, query)
                .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun getDocumentStandards(documentId: String): Single<List<Standard>> {
        return documentAPI.getDocumentStandards(documentId)
                .compose(ResponseListWrapper.SingleResponseListTransformer())
    }

    override fun patchDocument(documentId: String, documentPatch: DocumentPatch): Single<Document> {
        return documentAPI.patchDocument(documentId, documentPatch)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun patchDocumentDistributions(documentId: String, distributionPatches: List<DistributionPatch>): Single<Unit> {
        // The response body is never read. A non-success status becomes an IOException such as
        // "HTTP 404", which the map operator turns into an error of the Single. A success status
        // yields Unit.
        return distributionAPI.patchDocumentDistributions(documentId, distributionPatches)
                .map { if (!it.isSuccessful) throw IOException("HTTP " + it.code()) }
    }

    override fun patchDocumentRevision(
            documentRevision: DocumentRevision,
            documentRevisionPatch: DocumentRevisionPatch
    ): Single<DocumentRevision> {
        // The path uses the revision's own documentId and id, so the passed revision must already
        // carry both.
        return documentRevisionPatchAPI.patchRevision(
                documentRevision.documentId,
                documentRevision.id,
                documentRevisionPatch
        )
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    /**
     * As with distributions, no transformer is applied; an unsuccessful response fails the Single.
     */
    override fun patchDocumentSecurity(documentId: String, securityPatches: List<SecurityPatch>): Single<Unit> {
        return securityAPI.patchDocumentSecurity(documentId, securityPatches)
                .map { if (!it.isSuccessful) throw IOException("HTTP " + it.code()) }
    }

    override fun publishDocument(document: Document): Single<Result> {
        // settingsManager.deviceUniqueId is read once, when publishDocument is called, because
        // Single.just evaluates its argument eagerly. The guid, by contrast, is read at
        // subscription. If no guid is stored, the Single fails with the given message and no
        // request is made.
        return encryptedAuthManager.observeGuid()
                .switchIfEmpty(Single.error(Exception("No biometric ID stored for signing")))
                .zipWith(Single.just(settingsManager.deviceUniqueId))
                .flatMap { (biometricToken, deviceId) ->
                    documentRevisionAPI
                            .signDocumentRevisionWithDeviceAuth(
                                    document.id,
                                    document.activeRevision.id,
                                    SignDocumentRevision(
                                            deviceId,
                                            biometricToken
                                    )
                            )
                }
                .map { it.resultMapper() }
                .map {
                    // Turn an error result into a failed Single
                    if (it is Result.Error) {
                        // Unlike createDocument and deleteDocument, publishing converts an error
                        // Result into onError, so subscribers never receive a Result.Error value
                        // here.
                        throw it.e
                    }
                    it
                }
    }

    override fun updateDocumentTags(documentId: String, tags: List<String>): Single<Unit> {
        // As with archiveAllRevisions, the body is discarded after unwrapping and only success or
        // failure reaches the caller.
        return documentAPI.putTags(documentId, tags)
                .compose(SingleResponseBodyTransformer())
                .map { }
    }

    /**
     * Mutates the document it is given and emits that same instance rather than a copy.
     * documentRevisionId is read inside fromCallable, so an exception while reading it becomes an
     * error of the Single instead of being thrown to the caller.
     */
    private fun attachRevision(document: Document): Single<Document> {
        return Single.fromCallable { document.documentRevisionId }
                .flatMap { revisionId ->
                    documentRevisionAPI.getRevision(document.id, revisionId)
                }
                .compose(ResponseWrapper.SingleResponseTransformer())
                .map { revision ->
                    document.apply {
                        // Overwrites whatever activeRevision the fetched document carried with the
                        // freshly fetched revision.
                        activeRevision = revision
                        // Copies the document's siteId onto every entry of revisions. An empty
                        // list leaves nothing to change.
                        revisions.forEach {
                            it.siteId = document.siteId
                        }
                    }
                }
    }
}
