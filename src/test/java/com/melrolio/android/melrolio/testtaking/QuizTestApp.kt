package com.melrolio.android.melrolio.testtaking

import android.app.Application
import android.content.Context
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.TestAPI
import com.google.gson.Gson
import com.melrolio.android.melrolio.api.OK_HTTP_CLIENT_LOGGED
import com.melrolio.android.melrolio.browse.action.answerEventBusModule
import com.melrolio.android.melrolio.browse.action.documentRequirementEventModule
import com.melrolio.android.melrolio.encryption.menuManagerModule
import com.melrolio.android.melrolio.encryption.settings.settingsModule
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.TestAnalyticsTracker
import com.melrolio.android.melrolio.managers.tests.MODULE as testManagerModule
import com.melrolio.android.melrolio.managers.tests.answerSubmissionManagerModule
import com.melrolio.android.melrolio.managers.tests.answerSubmitterModule
import androidx.work.Configuration
import org.kodein.di.DI
import org.kodein.di.DIAware
import okhttp3.OkHttpClient
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * An application whose container holds the app's own test-taking modules (test manager, answer
 * submission manager and its WorkManager submitter, answer and requirement buses, menu, settings), with the
 * TestAPI, Gson and logged OkHttp client (images) of the stand-in signed in as the test's user and analytics logged nowhere. WorkManager starts on
 * demand with its default configuration.
 */
class QuizTestApp : Application(), DIAware, Configuration.Provider {

    override val di = DI.lazy {
        bind<Context>() with provider { this@QuizTestApp }
        bind<TestAPI>() with singleton { checkNotNull(standIn) { "no stand-in" }.api<TestAPI>() }
        bind<Gson>() with singleton { checkNotNull(standIn) { "no stand-in" }.gson }
        bind<OkHttpClient>(tag = OK_HTTP_CLIENT_LOGGED) with singleton { checkNotNull(standIn) { "no stand-in" }.di.direct.instance(OK_HTTP_CLIENT_LOGGED) }
        bind<AnalyticsTest>() with singleton { TestAnalyticsTracker(NoTracking) }
        import(settingsModule)
        import(testManagerModule)
        import(answerSubmissionManagerModule)
        import(answerSubmitterModule)
        import(answerEventBusModule)
        import(documentRequirementEventModule)
        import(menuManagerModule)
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().build()

    private object NoTracking : AnalyticsTracker {
        override fun logEventWithValue(tag: String, value: Any) = Unit
        override fun logEventWithExtras(tag: String, extras: Map<String, Any>) = Unit
        override fun withSiteAndUser(func: AnalyticsTracker.() -> Unit) = Unit
    }

    companion object {
        internal var standIn: StandIn? = null
    }
}
