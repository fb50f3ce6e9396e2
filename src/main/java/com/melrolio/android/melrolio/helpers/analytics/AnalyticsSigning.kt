package com.melrolio.android.melrolio.helpers.analytics

/**
 * Signature events.
 */
interface AnalyticsSigning {
	/**
	 * A signature has been started.
	 * @param method The signature method.
	 */
	fun onSigningStarted(method: SigningMethod)

	/**
	 * A signature has been completed.
	 * @param method The completed signature method.
	 */
	fun onSigningCompleted(method: SigningMethod)

	/**
	 * A signature operation has failed.
	 * @param method The failed signature method.
	 * @param errorCode The signature failure error code.
	 */
	fun onSigningFailed(method: SigningMethod, errorCode: String)
}
