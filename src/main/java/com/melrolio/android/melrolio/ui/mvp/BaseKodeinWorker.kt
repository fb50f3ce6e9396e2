/*
 * Base for WorkManager workers with their own Kodein container, built when the worker is
 * constructed: it extends the closest container for the worker's context, rebinds Context over the
 * parent's binding and imports whatever module a subclass returns.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class BaseKodeinWorker(context: Context, params: WorkerParameters) : Worker(context, params), DIAware {

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein)
        bind<Context>(overrides = true) with provider { context }
        import(provideOverridingModule())
    }

    open fun provideOverridingModule() = DI.Module("empty") {}
}
