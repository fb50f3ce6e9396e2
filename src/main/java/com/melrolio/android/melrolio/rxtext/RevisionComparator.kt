/*
 * Sorts document revisions by their status alone.
 */
package com.melrolio.android.melrolio.rxtext

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision

/**
 * Orders revisions by status in the order RevisionStatus declares them: draft, publication,
 * archived. Revisions of the same status compare equal, so callers break ties themselves.
 */
class RevisionComparator : Comparator<DocumentRevision> {
    /**
     * For example, a draft compared with an archived revision gives a negative result, so drafts
     * sort first.
     */
    override fun compare(first: DocumentRevision, second: DocumentRevision): Int =
        first.status.ordinal.compareTo(second.status.ordinal)
}
