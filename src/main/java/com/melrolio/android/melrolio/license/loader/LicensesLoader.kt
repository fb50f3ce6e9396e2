/*
 * Defines how callers get the application's licenses as one asynchronous result.
 */
package com.melrolio.android.melrolio.license.loader

import com.melrolio.android.melrolio.models.license.ApplicationLicenses
import io.reactivex.Single

interface LicensesLoader {
    fun load(): Single<ApplicationLicenses>
}
