/*
 * View contract through which the presenter hands each routing decision to the activity.
 */
package com.melrolio.android.melrolio.routing

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.routing.DeepLink as RoutingState

interface DeepLinkView : MvpView {

    fun renderRoutingState(routingState: RoutingState)
}
