/*
 * Declares tag creation, where posting a TagPost yields the created Tag as a Single.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.document.TagPost
import io.reactivex.Single

interface TagRepository {
    fun createTag(tagPost: TagPost): Single<Tag>
}
