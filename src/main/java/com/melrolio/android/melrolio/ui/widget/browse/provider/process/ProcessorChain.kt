/*
 * Combines processors into one that passes the items through each accepting processor in list
 * order. Each processor receives the previous one's output.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

internal class ProcessorChain(private val processors: List<Processor>) :
                Processor {

    override fun <T : Any> process(
            browseItems: List<BrowseViewItem<*>>,
            changeRequest: ChangeRequest<T>
    ): List<BrowseViewItem<*>> {
        var result = browseItems

        // A processor that does not accept the request is skipped and keeps the result so far
        processors.forEach {
            result = if (it.accepts(changeRequest)) it.process(result, changeRequest) else result
        }

        return result
    }

    /**
     * Because a chain always accepts, a chain nested inside another chain is never skipped.
     */
    override fun <T : Any> accepts(changeRequest: ChangeRequest<T>): Boolean {
        return true
    }
}
