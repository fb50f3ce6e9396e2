package com.melrolio.android.melrolio.ui.widget.browse.menu

/** Scope that browse queries are built for. */
internal sealed class SearchAction {
    /**
     * Scope covering a whole storage provider.
     */
    data class Provider       (val providerId: String)
        : SearchAction()

    /**
     * Scope limited to one folder of a provider.
     */
    data class ProviderFolder (val providerId: String, val folderId: String)
        : SearchAction()
}
