package com.melrolio.android.melrolio.utils

import android.content.Context

/**
 * The device's network connectivity for a context (networkApiModule binds it as a factory of the
 * context). Nothing asks it anything yet, so it has no members.
 */
class ConnectivityManager(context: Context)
