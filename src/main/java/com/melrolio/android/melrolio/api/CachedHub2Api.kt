/*
 * Wraps a Hub2Api in a private CachedHub2Api implementation, so callers see only the interface and
 * never the concrete class.
 */
package com.melrolio.android.melrolio.api

/**
 * The signed-in user's view of the content hub service (networkApiModule binds it under USER_API,
 * NULLABLE_USER_API, and as a factory over a Hub2Api). It declares no calls: none is made yet.
 */
interface CachedHub2Api

/** Builds the user's CachedHub2Api over a Hub2Api it keeps. */
object CachedUserApiFactory {
    /**
     * Each call builds a new wrapper; nothing is shared between calls.
     */
    fun create(api: Hub2Api): CachedHub2Api = UserHub2Api(api)

    private class UserHub2Api(val api: Hub2Api) : CachedHub2Api
}

/** No user is signed in, so no user API can be built (see networkApiModule, USER_API). */
class NotAuthenticatedException : IllegalStateException("No user is signed in")
