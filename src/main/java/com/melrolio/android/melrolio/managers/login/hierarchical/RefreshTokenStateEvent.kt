/*
 * Refresh-token events: a request to validate, a success, and a failure that keeps its Throwable.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class RefreshTokenStateEvent {
    object Validate : RefreshTokenStateEvent()

    object Validated : RefreshTokenStateEvent()

    data class ValidationError(val throwable: Throwable) : RefreshTokenStateEvent()
}
