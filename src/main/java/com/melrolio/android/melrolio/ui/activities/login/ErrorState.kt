package com.melrolio.android.melrolio.ui.activities.login

/**
 * The login errors as the screen shows them.
 */
typealias ErrorState = LoginError
