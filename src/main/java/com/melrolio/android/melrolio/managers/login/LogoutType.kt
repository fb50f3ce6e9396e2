/*
 * Passed to the logout code to choose how much it clears.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * A soft logout keeps the stored user and device settings for the next login; a hard one resets them.
 */
enum class LogoutType {
    SOFT,
    HARD
}
