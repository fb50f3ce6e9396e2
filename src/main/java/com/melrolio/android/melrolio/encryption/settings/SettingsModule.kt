/*
 * Kodein module for settings persistence, where one default SharedPreferences per container,
 * obtained from the injected Context, backs the settings store. Store and manager are providers,
 * so each retrieval builds a new object, while the store always wraps that single preferences
 * instance.
 */
package com.melrolio.android.melrolio.encryption.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.melrolio.android.melrolio.managers.settings.SettingsManager
import com.melrolio.android.melrolio.managers.settings.StoredSettingsManager
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val settingsModule = DI.Module("settingsManagerModule") {
    bind<SharedPreferences>() with singleton { PreferenceManager.getDefaultSharedPreferences(instance<Context>()) }
    bind<SettingsStore>() with provider { SharedPreferencesSettings(instance()) }
    bind<SettingsManager>() with provider { StoredSettingsManager(instance()) }
}
