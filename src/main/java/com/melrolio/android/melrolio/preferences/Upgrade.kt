/*
 * Contract for one named migration step, with a check and an action.
 */
package com.melrolio.android.melrolio.preferences

interface Upgrade {
    val name: String

    fun migrate()

    fun needsMigration(): Boolean
}
