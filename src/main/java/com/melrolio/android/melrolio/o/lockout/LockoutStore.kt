/*
 * Keeps a DatedAppLockout as a Gson JSON string under "dated_app_lockout" and falls back to
 * DatedAppLockout(0L) when that key is absent.
 */
package com.melrolio.android.melrolio.o.lockout

import android.content.SharedPreferences
import com.google.gson.Gson
import com.melrolio.android.melrolio.models.lockout.DatedAppLockout
import com.melrolio.android.melrolio.o.prefs.PreferenceStore
import com.melrolio.android.melrolio.util.putString

internal class LockoutStore(
        sharedPreferences: SharedPreferences,
        private val gson: Gson
) : PreferenceStore<DatedAppLockout>(sharedPreferences, "dated_app_lockout", DatedAppLockout(0L)) {

    /**
     * Blocks until the shared stream emits and returns that first item, which is the stored value
     * or the one most recently replayed.
     */
    override val value: DatedAppLockout
        get() = observe().blockingFirst()

    override fun read(sharedPreferences: SharedPreferences, key: String, defaultValue: DatedAppLockout) =
            sharedPreferences.getString(key, null)?.let { json ->
                gson.fromJson(json, DatedAppLockout::class.java)
            } ?: defaultValue

    override fun write(sharedPreferences: SharedPreferences, key: String, item: DatedAppLockout) {
        sharedPreferences.putString(key, gson.toJson(item))
    }
}
