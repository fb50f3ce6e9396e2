/*
 * True when the Chrome package offers a Custom Tabs service, judged by whether any service answers
 * that intent.
 */
package com.melrolio.android.melrolio.util

import android.content.Intent
import android.content.pm.PackageManager

fun PackageManager.isChromeTabSupported() = queryIntentServices(
        Intent("android.support.customtabs.action.CustomTabsService").also {
            it.setPackage("com.android.chrome")
        },
        0
).isNotEmpty()
