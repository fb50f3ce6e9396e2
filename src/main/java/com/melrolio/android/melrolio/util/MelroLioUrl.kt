/*
 * Turns an HttpUrl into the routed URL kind it matches.
 */
package com.melrolio.android.melrolio.util

import com.melrolio.android.melrolio.routing.RoutedUrl
import okhttp3.HttpUrl

fun HttpUrl.toMelroLioUrl(): RoutedUrl {
    val possibleUrls = listOf(
            RoutedUrl.DocumentUrl(this),
            RoutedUrl.LoginUrl(this),
            RoutedUrl.HomeUrl(this),
            RoutedUrl.ContentHubUrl(this),
    )

    // The list order settles overlaps: the first candidate whose isMatch holds wins, else
    // InvalidUrl.
    return possibleUrls.firstOrNull { it.isMatch } ?: RoutedUrl.InvalidUrl(this)
}
