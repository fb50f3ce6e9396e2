/*
 * Holds a patch body that pairs a subject with a new assignment. The secondary constructor fills
 * in a default subject.
 */
package com.melrolio.android.melrolio.models.distribution

import com.google.gson.annotations.SerializedName

data class DistributionPatch(@SerializedName("subject") var subject: DistributionPatchSubject = DistributionPatchSubject(),
                             @SerializedName("assignment") var assignment: DistributionAssignment) {
    constructor(assignment: DistributionAssignment) : this(DistributionPatchSubject(), assignment);
}
