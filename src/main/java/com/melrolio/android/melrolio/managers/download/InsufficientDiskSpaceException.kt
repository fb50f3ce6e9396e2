/*
 * Signals that there is too little free disk space for a download.
 */
package com.melrolio.android.melrolio.managers.download

class InsufficientDiskSpaceException(): Exception("Insufficient disk space for file download")
