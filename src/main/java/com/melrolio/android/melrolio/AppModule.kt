/*
 * Assembles appModule from four imported modules and adds two DateFormat bindings told apart by
 * tag, which callers must name because both bind the same type. Each binding is a provider, so
 * every lookup builds a new format from the current Context. As a result, a change to the device's
 * locale or time settings shows up at the next lookup.
 */
package com.melrolio.android.melrolio

import android.content.Context
import com.melrolio.android.melrolio.helpers.analytics.di.analyticsModule
import com.melrolio.android.melrolio.restrictions.restrictionsChangedReceiverModule
import com.melrolio.android.melrolio.util.remoteConfigModule
import java.text.DateFormat
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * The application's own bindings: the activity-lifecycle handler with its exemption checks, remote
 * config, the restrictions receiver it registers, analytics, and the date and time formats of the
 * device's settings that screens show dates with.
 */
val appModule = DI.Module("appModule") {
    import(module)
    import(remoteConfigModule)
    import(restrictionsChangedReceiverModule)
    import(analyticsModule)

    // A provider: DateFormat instances are not thread-safe.
    bind<DateFormat>("DATE_FORMAT_DATE") with provider {
        // The medium date style follows the Context's locale, so the same date prints in a
        // different order and wording on devices with different locales.
        android.text.format.DateFormat.getMediumDateFormat(instance<Context>())
    }
    bind<DateFormat>("DATE_FORMAT_TIME") with provider {
        // getTimeFormat follows the device's 12- or 24-hour setting at the moment of lookup, so a
        // format kept in a field stays on the setting it was built with.
        android.text.format.DateFormat.getTimeFormat(instance<Context>())
    }
}
