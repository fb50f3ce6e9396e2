package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.distributions.SecurityDistributionFilter

/**
 * Events between the parts of the distribution screen: the subject editor, the filter and the
 * list's presenter.
 */
sealed class SecurityDistributionEvent {
    /** A subject's assignment or permission was edited. */
    data class SecurityDistributionChangedEvent(val securityDistribution: SecurityDistribution) : SecurityDistributionEvent()
    /** The subject editor closes. */
    object CloseEvent : SecurityDistributionEvent()
    /** The filter screen applied a filter. */
    data class SecurityDistributionFilterReturnedEvent(val filter: SecurityDistributionFilter) : SecurityDistributionEvent()
    /** Back was pressed while the list's presenter is busy. */
    object PresenterDismissedEvent : SecurityDistributionEvent()
}
