/*
 * Registers a Kodein module that exposes the old "UserPreferences" shared preferences file under a
 * qualifier and adds a UserPreferencesUpgrade, fed with that file, to the Upgrade set.
 */
package com.melrolio.android.melrolio.preferences

import android.content.Context
import android.content.SharedPreferences
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.inSet
import org.kodein.di.instance
import org.kodein.di.provider

val userPreferencesUpgradeModule = DI.Module(
    name = "userPreferencesUpgradeModule",
    allowSilentOverride = false
) {

    bind<SharedPreferences>("SHARED_PREFS_OLD") with provider {
        instance<Context>().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
    }

    // inSet adds to a Set<Upgrade>, so other modules can contribute their own upgrades.
    bind<Upgrade>().inSet() with provider {
        UserPreferencesUpgrade(
            settingsManager = instance(),
            sharedPreferences = instance("SHARED_PREFS_OLD")
        )
    }
}
