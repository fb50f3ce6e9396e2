/*
 * Bound Android service that hands clients a DownloadBinder carrying a DownloadController. The
 * Kodein container is read lazily from the DMSApplication context, so the download manager is
 * resolved only when the binder is first built. onBind returns the same binder on each call, and
 * onDestroy releases that binder's controller.
 */
package com.melrolio.android.melrolio.di.download

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.melrolio.android.melrolio.DMSApplication
import com.melrolio.android.melrolio.managers.download.DocumentDownloadManager
import org.kodein.di.direct
import org.kodein.di.instance

internal class DownloadFileBinderService : Service() {

    /**
     * Looked up on first use, once the service has its application context attached.
     */
    private val di by lazy { (applicationContext as DMSApplication).di }
    private val documentDownloadManager: DocumentDownloadManager by lazy { di.direct.instance() }

    private val binder by lazy { DownloadBinder() }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()

        // If onBind never ran, reading binder here first creates it, and its controller, just to
        // release it.
        binder.controller.release()
    }

    inner class DownloadBinder : Binder() {
        val controller: DownloadReleasable = DownloadController(documentDownloadManager)
    }
}
