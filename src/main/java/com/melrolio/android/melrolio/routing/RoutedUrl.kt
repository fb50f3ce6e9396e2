/*
 * Wraps an okhttp HttpUrl in typed views that decide whether the URL fits one route and then read
 * fields from it. Each subclass sets isMatch from path segments or query parameters. The shared
 * siteId reads a siteid query parameter unless a subclass overrides it, and normalizedSiteId trims
 * and lowercases whatever siteId returns. Query names are looked up case-insensitively through
 * getQueryParam, and fixed-position path checks go through matchesPaths.
 */
package com.melrolio.android.melrolio.routing

import java.util.Locale
import okhttp3.HttpUrl

/**
 * Represents parsed URLs for routing.
 */
sealed class RoutedUrl {
    abstract val httpUrl: HttpUrl
    abstract val isMatch: Boolean

    protected open val siteId: String
        get() = getQueryParam(httpUrl, "siteid").orEmpty()
    /**
     * This uses the subclass's own siteId, so a sitekey of " ABC " on a ContentHubUrl becomes
     * "abc".
     */
    val normalizedSiteId: String
        get() = siteId.trim().lowercase(Locale.ENGLISH)

    data class HomeUrl(override val httpUrl: HttpUrl) : RoutedUrl() {
        // Matches when any path segment is exactly home, at any position.
        override val isMatch = httpUrl.pathSegments.contains("home")
    }

    data class ContentHubUrl(override val httpUrl: HttpUrl) : RoutedUrl() {
        override val siteId: String
            get() {
                return getQueryParam(httpUrl, "sitekey").orEmpty()
            }

        override val isMatch: Boolean
            get() {
                // Matches on a providers path segment, or on a path query whose value starts with
                // providers, such as path=providers/x.
                return httpUrl.pathSegments.contains("providers") ||
                        httpUrl.queryParameter("path")?.startsWith("providers") == true
            }

        val docsSegment: String?
            get() {
                // Takes index 3 from the real path when it has a docs segment, otherwise from the
                // path query; both /providers/hub/docs/d1 and path=providers/hub/docs/d1 give d1.
                return if (httpUrl.pathSegments.contains("docs")) {
                    httpUrl.pathSegments.getOrNull(3)
                } else {
                    if (path?.split("/")?.contains("docs") == true) {
                        path?.split("/")?.getOrNull(3)
                    } else {
                        null
                    }
                }
            }

        val path: String?
            get() = getQueryParam(httpUrl, "path")

        val contentHubSegment: String?
            get() {
                // With path=providers/hub this gives hub; the URL's second path segment is used
                // only when there is no path query or it has no second part.
                return path?.split("/")?.getOrNull(1) ?: httpUrl.pathSegments.getOrNull(1)
            }

        val username: String?
            get() = getQueryParam(httpUrl, "username")
    }

    data class DocumentUrl(override val httpUrl: HttpUrl) : RoutedUrl() {
        /**
         * Only link/{siteId}/document/... URLs yield a site; other URLs give an empty string even
         * when they carry a siteid query.
         */
        override val siteId: String by lazy {
            if (matchesPaths(httpUrl.pathSegments, linkPaths)) {
                // link/{siteId}/document/{docId}
                httpUrl.pathSegments[1]
            } else ""
        }

        /**
         * Only the listed indexes are checked, so extra trailing segments still match.
         */
        override val isMatch = httpUrl.pathSegments.let { segs ->
            matchesPaths(segs, docsPaths) ||
                    matchesPaths(segs, clientPaths) ||
                    matchesPaths(segs, linkPaths)
        }
        val documentId: String
            get() {
                // DocumentID wins over id, with names in any case; without either, docs/s1/42
                // yields 42.
                return (
                        getQueryParam(httpUrl, "DocumentID")
                                ?: getQueryParam(httpUrl, "id")
                                ?: httpUrl.pathSegments.last()
                        ).trim()
            }

        companion object {
            // client/DocumentViewer.aspx?documentid={docId}
            // docs/{site}/{docId}
            private val docsPaths = mapOf(0 to "docs")
            private val clientPaths = mapOf(0 to "client", 1 to "DocumentViewer.aspx")
            /**
             * Index 1 is left unchecked because it holds the siteId read above.
             */
            private val linkPaths = mapOf(0 to "link", 2 to "document")
        }
    }

    data class LoginUrl(override val httpUrl: HttpUrl) : RoutedUrl() {
        /**
         * Only the exact lowercase value true sets this; TRUE or a missing parameter gives false.
         */
        private val formsAuth = getQueryParam(httpUrl, "formsauth") == "true"
        override val isMatch = matchesPaths(httpUrl.pathSegments, loginPaths)
        val isFormsAuth get() = formsAuth

        companion object {
            private val loginPaths = mapOf(0 to "ui", 1 to "login.aspx")
        }
    }

    data class InvalidUrl(override val httpUrl: HttpUrl) : RoutedUrl() {
        override val isMatch = true
    }

    companion object {
        // True when every indexed segment equals the expected value
        private fun matchesPaths(
            segments: List<String>,
            mappingsWithIndexer: Map<Int, String>,
        ): Boolean =
            mappingsWithIndexer.map { (index, value) -> segments.elementAtOrNull(index) == value }.all { it }

        // Looks up a query parameter, ignoring the case of its name
        private fun getQueryParam(url: HttpUrl, key: String): String? {
            // When names differ only in case, the first listed name wins, and queryParameter
            // returns that name's first value.
            val keyLower = key.lowercase(Locale.ENGLISH)
            return url.queryParameterNames
                .firstOrNull { it.lowercase(Locale.ENGLISH) == keyLower }
                ?.let { url.queryParameter(it) }
        }
    }
}
