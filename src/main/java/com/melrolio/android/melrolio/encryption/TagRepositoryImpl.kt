/*
 * Implements TagRepository by sending the TagPost through TagAPI and composing the result with
 * ResponseWrapper's SingleResponseTransformer, which yields a Single of Tag.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.TagAPI
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.document.TagPost
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single

internal class TagRepositoryImpl(private val tagAPI: TagAPI) : TagRepository {

    override fun createTag(tagPost: TagPost): Single<Tag> {
        return tagAPI.createTag(tagPost)
            .compose<Tag>(ResponseWrapper.SingleResponseTransformer())
    }
}
