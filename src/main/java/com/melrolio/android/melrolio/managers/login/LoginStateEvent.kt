/*
 * Marker type that every event driving the login state machine implements.
 */
package com.melrolio.android.melrolio.managers.login

interface LoginStateEvent
