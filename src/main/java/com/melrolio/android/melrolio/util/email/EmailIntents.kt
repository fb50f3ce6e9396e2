/*
 * Builds a chooser around a SENDTO intent with a mailto: address, so only apps handling mailto are
 * offered, prefilled with the given subject and body.
 */
package com.melrolio.android.melrolio.util.email

import android.content.Intent
import android.net.Uri

fun createEmailChooser(chooserTitle: String, emailAddress: String, emailSubject: String, emailBody: String): Intent {
    val emailIntent = Intent(
        Intent.ACTION_SENDTO,
        Uri.fromParts("mailto", emailAddress, null)
    ).apply {
        putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        putExtra(Intent.EXTRA_TEXT, emailBody)
    }

    return Intent.createChooser(emailIntent, chooserTitle)
}
