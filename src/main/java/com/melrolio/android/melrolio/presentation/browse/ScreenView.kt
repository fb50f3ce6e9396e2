/*
 * Defines a screen view that emits ScreenEvent values and receives ScreenAction commands, such as
 * showing an update screen built from a given BuildConfig. The None objects in both hierarchies
 * carry no data.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.ui.mvp.MvpView
import io.reactivex.Observable

interface ScreenView : MvpView {
    sealed class ScreenEvent {
        object ScreenEventNone : ScreenEvent()
        object ScreenEventIdle : ScreenEvent()
    }
    sealed class ScreenAction {
        object ScreenActionNone : ScreenAction()
        data class ShowUpdateScreen(val buildConfig: BuildConfig) : ScreenAction()
    }
    fun observeScreenEvents(): Observable<ScreenEvent>
    fun onScreenAction(screenAction: ScreenAction)
}
