/*
 * Checks whether biometric authentication can be used, either directly or as a Single.
 */
package com.melrolio.android.melrolio.util

import androidx.biometric.BiometricManager
import io.reactivex.Single

val BiometricManager.isSupported: Boolean
    get() = canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

val BiometricManager.isSupportedSingle: Single<Boolean>
    get() = Single.fromCallable { isSupported }

/**
 * Same as [isSupportedSingle].
 */
fun BiometricManager.isBiometricAuthAvailable(): Single<Boolean> = isSupportedSingle
