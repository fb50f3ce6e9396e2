/*
 * Defines one event kind, which carries a SecurityDistribution, for the direct-subject change bus.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution

sealed class DirectSubjectChangeEvent {
    data class DirectSubjectsChanged(val securityDistribution: SecurityDistribution) : DirectSubjectChangeEvent()
}
