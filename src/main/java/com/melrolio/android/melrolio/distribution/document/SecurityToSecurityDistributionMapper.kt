/*
 * Wraps SecurityDistribution.fromSecurity as a function object, so that security records can be
 * mapped into SecurityDistribution values with map.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.models.distributions.SecurityDistribution
import com.melrolio.android.melrolio.models.security.Security

internal object SecurityToSecurityDistributionMapper : (Security) -> SecurityDistribution {
    override fun invoke(security: Security): SecurityDistribution {
        return SecurityDistribution.fromSecurity(security)
    }
}
