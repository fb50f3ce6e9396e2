/*
 * Sealed set of content hub levels, each with a title; deeper levels also carry ids.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

sealed class ContentHubConfig : HasTitle {

    data class ContentHubRootConfig(override val title: String) : ContentHubConfig()

    data class ContentHubProviderConfig(override val title: String, val id: String) : ContentHubConfig()

    /**
     * A folder keeps its provider's id as well as its own.
     */
    data class ContentHubFolderConfig(override val title: String, val id: String, val providerId: String) : ContentHubConfig()

}
