/*
 * Registers a Kodein module that builds a new DistributionParentPresenterImpl on every request,
 * resolving its four analytics helpers by the constructor's parameter types.
 */
package com.melrolio.android.melrolio.presenter.distribution.parent

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

object DistributionParentPresenterModule {

    val module = DI.Module("distributionParentPresenterModule") {
        bind<DistributionParentPresenter>() with provider {
            DistributionParentPresenterImpl(
                instance(),
                instance(),
                instance(),
                instance()
            )
        }
    }
}
