package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView
import j.a.q

interface ProviderPresenter : MvpView {
    /**
     * Emits Unit, so each item carries no data of its own.
     */
    fun observeActions(): q<Unit>

    fun observeIntents(): q<ProviderIntent>
    fun render(state: ProviderTitle)
}
