package com.melrolio.android.melrolio.ui.widget.browse.provider.process

import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest

/**
 * Never accepts, so inside a ProcessorChain it is skipped.
 */
internal open class RejectAllProcessor : BaseProcessor() {

    override fun <T: Any> accepts(changeRequest: ChangeRequest<T>) = false
}
