package com.melrolio.android.melrolio.ui.activities.login

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The login form's values, kept across re-creation of the screen.
 */
@Parcelize
data class LoginFormData(
    val siteKey: String = "",
    val username: String = "",
    val password: String = "",
    val saveUsername: Boolean = false,
    val siteAgreement: String = "",
    val biometricSignIn: Boolean = false
) : Parcelable
