/*
 * Turns the user's opt choice into an event on the enable-biometrics state machine. The machine is
 * passed in through the constructor. createView gives a proxy view for the base presenter to use.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

import com.melrolio.android.melrolio.managers.login.hierarchical.EnableBiometricsEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnableBiometricsState
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import lib.statemachine.core.StateMachine
import java.lang.reflect.Proxy

internal class RegisterBiometricsPresenterImpl
    constructor(private val enableBiometricsStateMachine: StateMachine<EnableBiometricsState, EnableBiometricsEvent>) : BasePresenter<RegisterBiometricsView>(), RegisterBiometricsPresenter {

    // View that ignores every call, backed by a dynamic proxy
    override fun createView(): RegisterBiometricsView {
        // Proxy.newProxyInstance works only with interfaces. Here RegisterBiometricsView is the
        // single interface the proxy implements.
        return Proxy.newProxyInstance(RegisterBiometricsView::class.java.classLoader,
            arrayOf(RegisterBiometricsView::class.java), NoopInvocationHandler) as RegisterBiometricsView
    }

    // Only OptIn leads to UserAuthorized. OptOut, and any other BiometricsAction, leads to
    // UserRejected.
    override fun onAction(event: BiometricsAction) {
        when(event) {
            BiometricsOptAction.OptIn -> enableBiometricsStateMachine.transition(EnableBiometricsEvent.UserAuthorized)
            else -> enableBiometricsStateMachine.transition(EnableBiometricsEvent.UserRejected)
        }
    }
}
