package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.models.license.ApplicationLicense

/**
 * An item within a list of license groups
 */
sealed class LicenseItem(val name: String) {
    /**
     * A license item representing a single license value
     */
    data class LicenseValueItem(val applicationLicense: ApplicationLicense) : LicenseItem(applicationLicense.name)

    /**
     * A license item representing a single license type
     */
    data class LicenseTypeItem(val licenseName: String) : LicenseItem(licenseName)
}
