/*
 * A mutable holder of sync flags and a timestamp, starting false and zero.
 */
package com.melrolio.android.melrolio.o.sync

class SyncState {
    var isPending: Boolean = false
    var dirty: Boolean = false
    var timestamp: Long = 0L
    var isLocked: Boolean = false
}
