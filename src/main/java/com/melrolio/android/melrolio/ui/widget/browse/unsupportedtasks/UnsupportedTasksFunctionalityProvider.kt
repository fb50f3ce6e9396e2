/*
 * Exposes a DueTaskBrowseProvider through the TransformingProvider interface under a fixed title,
 * handing the injected provider on without wrapping it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import com.melrolio.android.melrolio.ui.widget.browse.functionality.TransformingProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DueTaskBrowseProvider

class UnsupportedTasksFunctionalityProvider(unsupportedTasksDataProvider: DueTaskBrowseProvider) :
    TransformingProvider {

    override val title: String
        get() = "UnsupportedTasksFunctionalityProvider"

    /**
     * The same instance received by the constructor, stored by reference; nothing is transformed
     * here.
     */
    override val provider: BaseBrowseProvider = unsupportedTasksDataProvider
}
