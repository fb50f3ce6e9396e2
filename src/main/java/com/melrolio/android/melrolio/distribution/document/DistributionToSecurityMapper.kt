/*
 * Adapts SecurityDistribution.fromDistribution into a function object so that distributions can be
 * passed straight to a sequence map call.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distributions.SecurityDistribution

internal object DistributionToSecurityMapper : (Distribution) -> SecurityDistribution {
    override fun invoke(distribution: Distribution): SecurityDistribution {
        return SecurityDistribution.fromDistribution(distribution)
    }
}
