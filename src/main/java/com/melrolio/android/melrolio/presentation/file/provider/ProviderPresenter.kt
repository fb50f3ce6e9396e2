/*
 * Extends MvpView; emits Unit signals and ProviderIntent values as RxJava streams, and renders
 * ProviderTitle states passed in.
 */
package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.Observable

interface ProviderPresenter : MvpView {
    fun observeActions(): Observable<Unit>

    fun observeIntents(): Observable<ProviderIntent>
    fun render(state: ProviderTitle)
}
