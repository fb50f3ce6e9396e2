/*
 * Declares the Kodein bindings for download controllers. One binding builds a DownloadController
 * directly from an injected DocumentDownloadManager. The other binds DownloadFileBinderService the
 * first time it is resolved, and exposes the controller of each connected binder as a stream.
 */
package com.melrolio.android.melrolio.di.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.melrolio.android.melrolio.di.BusWrapper
import com.toxicbakery.logging.Arbor
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

object DownloadServiceModules {

    val module = DI.Module("downloadFileServiceModule") {
        bind<DownloadReleasable>() with singleton {
            DownloadController(
                instance()
            )
        }

        bind<BusWrapper<DownloadReleasable>>() with singleton {
            val context: Context = instance()
            // PublishSubject does not replay, so only subscribers present when onServiceConnected
            // fires get the controller.
            val subject = PublishSubject.create<DownloadFileBinderService.DownloadBinder>()
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    val binder = service as DownloadFileBinderService.DownloadBinder
                    subject.onNext(binder)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    Arbor.v("Disconnected ${DownloadFileBinderService::class.simpleName} Service")
                }
            }
            // BIND_AUTO_CREATE starts the service if needed. Because this is a singleton, the bind
            // happens once per container.
            context.bindService(Intent(context, DownloadFileBinderService::class.java), connection, Context.BIND_AUTO_CREATE)
            BusWrapper(subject.map { it.controller })
        }
    }

}
