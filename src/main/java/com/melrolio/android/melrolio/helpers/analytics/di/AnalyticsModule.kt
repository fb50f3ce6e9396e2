/*
 * Wires the app's analytics into the Kodein container. Firebase's analytics client is built from
 * the container's Context, a wrapper module is imported, and each feature-specific analytics
 * interface is bound to a class that receives the shared AnalyticsTracker. Every binding uses
 * provider, so each lookup runs its lambda again and returns a fresh object. Dependencies such as
 * Context and AnalyticsTracker are resolved at lookup time, not when the module is declared.
 * Callers request the interface type, not the concrete class.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDarkMode
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsHttp
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsLogin
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSearch
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTransition
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.tracking.BrowseAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.DarkModeAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.DocumentAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.FolderAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.GroupAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.HttpAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.LoginAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.SearchAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.SigningAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.TestAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.TransitionAnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.UserAnalyticsTracker
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * The module name matters to Kodein: importing two modules with the same name into one container
 * is rejected, so this name must stay unique.
 */
val analyticsModule = DI.Module(name = "analyticsProviderModule") {

    // Firebase
    // -> FirebaseAnalytics
    bind<FirebaseAnalytics>() with provider {
        // Needs a Context bound elsewhere in the container, or retrieving FirebaseAnalytics fails
        // at lookup; getInstance returns the process-wide Firebase client, so repeated provider
        // calls do not create separate clients.
        FirebaseAnalytics.getInstance(instance<Context>())
    }
    // Firebase Module
    import(firebaseAnalyticsWrapperModule)

    // Analytics
    // -> BrowseAnalytics
    bind<AnalyticsBrowse>() with provider {
        // Each wrapper below receives whatever AnalyticsTracker the container holds, and if no
        // binding for it exists, injecting any of these interfaces fails when resolved.
        BrowseAnalytics(instance<AnalyticsTracker>())
    }
    // -> DarkModeAnalytics
    bind<AnalyticsDarkMode>() with provider {
        DarkModeAnalytics(instance<AnalyticsTracker>())
    }
    // -> DocumentAnalytics
    bind<AnalyticsDocument>() with provider {
        DocumentAnalytics(instance<AnalyticsTracker>())
    }
    // -> FolderAnalytics
    bind<AnalyticsFolder>() with provider {
        FolderAnalytics(instance<AnalyticsTracker>())
    }
    // -> LoginAnalytics
    bind<AnalyticsLogin>() with provider {
        // These interface-to-class pairs decide what callers get, so swapping a class here changes
        // behaviour at every injection point of that interface.
        LoginAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> SearchAnalytics
    bind<AnalyticsSearch>() with provider {
        SearchAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> SigningAnalytics
    bind<AnalyticsSigning>() with provider {
        SigningAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> TestAnalytics
    bind<AnalyticsTest>() with provider {
        TestAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> TransitionAnalytics
    bind<AnalyticsTransition>() with provider {
        TransitionAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> UserAnalytics
    bind<AnalyticsUser>() with provider {
        UserAnalyticsTracker(instance<AnalyticsTracker>())
    }
    // -> MiscAnalytics
    bind<AnalyticsEvent>() with provider {
        // The generic AnalyticsEvent type is served by GroupAnalytics.
        GroupAnalytics(instance<AnalyticsTracker>())
    }
    // -> HttpAnalytics
    bind<AnalyticsHttp>() with provider {
        // As with the others, a new HttpAnalyticsTracker is built per injection, so state kept in
        // one instance is not seen by later lookups.
        HttpAnalyticsTracker(instance<AnalyticsTracker>())
    }
}
