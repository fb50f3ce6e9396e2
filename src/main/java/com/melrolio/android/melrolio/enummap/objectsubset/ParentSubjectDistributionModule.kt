/*
 * Registers a Kodein provider binding for ParentSubjectDistributionPresenter and exposes that
 * module through ParentSubjectDistributionModule. Being a provider, each lookup builds a new
 * ParentSubjectDistributionPresenterImpl.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DirectSubjectChangeEvent
import com.melrolio.android.melrolio.browse.action.SecurityDistributionEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val module = DI.Module("parentSubjectDistributionPresenterModule") {
    bind<ParentSubjectDistributionPresenter>() with provider {
        // Dependencies are resolved by type on every provision and passed in constructor order:
        // the two event buses, then the four analytics objects.
        ParentSubjectDistributionPresenterImpl(
            instance<EventBus<SecurityDistributionEvent>>(),
            instance<EventBus<DirectSubjectChangeEvent>>(),
            instance<AnalyticsDocument>(),
            instance<AnalyticsFolder>(),
            instance<AnalyticsUser>(),
            instance<AnalyticsEvent>()
        )
    }
}

/**
 * The name ParentSubjectDistributionViewLayout asks for.
 */
object ParentSubjectDistributionModule {
    /**
     * Every call returns the same top-level module value.
     */
    fun getModule(): DI.Module = module
}
