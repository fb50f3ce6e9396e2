/*
 * Defines user result events; each reports success, with an optional error and, for archiving, the
 * affected user.
 */
package com.melrolio.android.melrolio.events

import com.melrolio.android.melrolio.models.ccmp.user.User

sealed class UserEvent {
    data class DeletedGroup(val wasSuccessful: Boolean, val error: Throwable? = null) : UserEvent()
    data class ArchivedUser(val wasSuccessful: Boolean, val user: User? = null, val error: Throwable? = null) : UserEvent()
}
