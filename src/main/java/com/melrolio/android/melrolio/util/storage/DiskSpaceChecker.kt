package com.melrolio.android.melrolio.util.storage

/**
 * Callers pass a raw byte count; the implementation decides how much headroom to demand on top of
 * it.
 */
fun interface DiskSpaceChecker {

    /**
     * Check if the device has enough disk space with a safety margin.
     *
     * @param requiredBytes Required space in bytes.
     * @return true if available space is >= requiredBytes with safety factor applied by implementation.
     */
    fun hasEnoughSpace(requiredBytes: Long): Boolean
}
