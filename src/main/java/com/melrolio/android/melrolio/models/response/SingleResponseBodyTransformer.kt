/*
 * An Rx transformer that passes each Retrofit response through responseMapper and emits the
 * resulting body; unlike ResponseWrapper.SingleResponseTransformer, it does not unwrap a data
 * field afterwards.
 */
package com.melrolio.android.melrolio.models.response

import com.melrolio.android.melrolio.api.rx.responseMapper
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import okhttp3.ResponseBody
import retrofit2.Response

class SingleResponseBodyTransformer : SingleTransformer<Response<ResponseBody>, ResponseBody> {
    override fun apply(upstream: Single<Response<ResponseBody>>): SingleSource<ResponseBody> {
        return upstream.map { responseMapper(it) }
    }
}
