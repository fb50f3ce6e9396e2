/*
 * Base for OkHttp interceptors with their own Kodein container, built at construction: it extends
 * the closest container for the given context, rebinds Context to it and imports the subclass's
 * module.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import okhttp3.Interceptor
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class BaseKodeinContext(val context: Context) : Interceptor, DIAware {

    private val _context: Context = context

    private val _parentKodein by closestDI(context)
    override val di: DI = DI {
        extend(_parentKodein)
        bind<Context>(overrides = true) with provider { _context }
        import(provideOverridingModule())
    }

    open fun provideOverridingModule() = DI.Module("empty") {}
}
