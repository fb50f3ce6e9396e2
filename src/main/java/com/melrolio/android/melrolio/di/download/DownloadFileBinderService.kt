package com.melrolio.android.melrolio.di.download

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.melrolio.android.melrolio.DMSApplication
import com.melrolio.android.melrolio.managers.download.DocumentDownloadManager
import org.kodein.di.instance

internal class DownloadFileBinderService : Service() {

    /**
     * Evaluated while the service is being constructed, before it has a context attached.
     */
    private val di = (applicationContext as DMSApplication).di
    private val documentDownloadManager: DocumentDownloadManager by di.instance()

    /**
     * A single binder is created per service, so every bind receives the same controller.
     */
    private val binder = DownloadBinder()

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the controller owned by the binder, not the DI singleton.
        binder.controller.release()
    }

    inner class DownloadBinder : Binder() {
        val controller: DownloadReleasable = DownloadController(documentDownloadManager)
    }
}
