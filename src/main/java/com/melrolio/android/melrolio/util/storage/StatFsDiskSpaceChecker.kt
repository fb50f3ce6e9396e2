/*
 * Reports whether the data partition's available bytes cover the request plus a 20% margin; for
 * example, 100 required bytes need at least 120 available.
 */
package com.melrolio.android.melrolio.util.storage

import android.os.Environment
import android.os.StatFs

class StatFsDiskSpaceChecker : DiskSpaceChecker {
    override fun hasEnoughSpace(requiredBytes: Long): Boolean {
        val statFs = StatFs(Environment.getDataDirectory().absolutePath)
        val safetyFactor = 1.2
        return statFs.availableBytes >= (requiredBytes * safetyFactor)
    }
}
