package com.melrolio.android.melrolio.events

interface UserEventListener {

    /**
     * Override me to do something with the global [UserEvent]s that occur
     */
    fun onUserEvent(event: UserEvent)
}
