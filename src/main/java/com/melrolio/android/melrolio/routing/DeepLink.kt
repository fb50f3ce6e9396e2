/*
 * Defines the possible results of resolving a deep link. Three payload-free objects cover links
 * that lead nowhere further. The data classes each carry the parsed RoutedUrl for home, content
 * hub, login or document, and the hub and document cases also have RequiresLogin variants.
 */
package com.melrolio.android.melrolio.routing

import com.melrolio.android.melrolio.routing.RoutedUrl.ContentHubUrl
import com.melrolio.android.melrolio.routing.RoutedUrl.DocumentUrl
import com.melrolio.android.melrolio.routing.RoutedUrl.HomeUrl
import com.melrolio.android.melrolio.routing.RoutedUrl.LoginUrl

sealed class DeepLink {
    /**
     * These three carry no URL, so callers can tell them apart only by identity.
     */
    object Ignored : DeepLink()
    object Unsupported : DeepLink()
    object Unknown : DeepLink()

    data class DeepLinkToHome(
        val homeUrl: HomeUrl,
    ) : DeepLink()

    data class DeepLinkToContentHub(
        val contentHubUrl: ContentHubUrl,
    ) : DeepLink()

    data class DeepLinkToContentHubRequiresLogin(
        val contentHubUrl: ContentHubUrl,
    ) : DeepLink()

    data class DeepLinkToLogin(
        val loginUrl: LoginUrl,
    ) : DeepLink()

    data class DeepLinkToDocument(
        val documentUrl: DocumentUrl,
    ) : DeepLink()

    data class DeepLinkToDocumentRequiresLogin(
        val documentUrl: DocumentUrl,
    ) : DeepLink()
}
