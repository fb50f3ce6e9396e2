package com.melrolio.android.melrolio.helpers.analytics

/**
 * Document events.
 */
interface AnalyticsDocument {
	/**
	 * The document has been opened.
	 */
	fun onDocumentOpened()

	/**
	 * Sets the document as the original version.
	 * @param isOriginal `true` if the version is original; `false` if it is modified.
	 */
	fun setOriginal(isOriginal: Boolean)

	/**
	 * The document has been closed.
	 */
	fun onDocumentClosed()

	/**
	 * The document has been updated.
	 * @param assignmentsUpdated `true` if updating assignments; otherwise `false`.
	 * @param securityUpdated `true` if updating security; otherwise `false`.
	 */
	fun onDocumentUpdated(assignmentsUpdated: Boolean, securityUpdated: Boolean)

	/**
	 * Document changes have been saved.
	 */
	fun onDocumentSaved()

	/**
	 * The document or a link to the document has been shared.
	 */
	fun onDocumentShared()

	/**
	 * The document contents expose special content or capabilities.
	 * @param hasSignature `true` if the document has signatures; otherwise `false`.
	 * @param hasTimer `true` if the document has content timers; otherwise `false`.
	 * @param hasTest `true` if the document has an embedded test; otherwise `false`.
	 */
	fun onDocumentContents(hasSignature: Boolean, hasTimer: Boolean, hasTest: Boolean)

	/**
	 * A signature has been started.
	 */
	fun onSignatureStarted()

	/**
	 * A signature has been completed.
	 */
	fun onSignatureCompleted()

	/**
	 * An in-progress signature has been cancelled.
	 */
	fun onSignatureCancelled()

	/**
	 * The document has been downloaded.
	 */
	fun onDocumentDownloaded()

	/**
	 * Document has been deleted.
	 */
	fun onDocumentDeleted()

	/**
	 * Document has been fully loaded.
	 */
	fun onDocumentLoaded()

	/**
	 * Document loading has failed.
	 */
	fun onDocumentFailed()

	/**
	 * Sets the document as publicly accessible.
	 * @param isPublic `true` if the document is public; otherwise `false`.
	 */
	fun setPublic(isPublic: Boolean)

	/**
	 * The document or a link to the document has been printed.
	 */
	fun onDocumentPrinted()

	/**
	 * The document or a link to the document has been emailed.
	 */
	fun onDocumentEmailed()

	/**
	 * The document favorite status has been toggled.
	 */
	fun onDocumentFavorited()

	/**
	 * A provider has been selected.
	 * @param providerId The selected provider identifier.
	 */
	fun onProviderSelected(providerId: String)

	/**
	 * The document has been exported.
	 */
	fun onDocumentExported()

	/**
	 * The document has been archived or unarchived.
	 */
	fun onDocumentArchived()
}
