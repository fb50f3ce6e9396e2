/*
 * Reflection proxy handler that ignores every invoked method, its proxy and its arguments, and
 * always returns Unit.
 */
package com.melrolio.android.melrolio.ui.mvp

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object NoopInvocationHandler : InvocationHandler {
    fun handle(proxy: Any?, method: Method?, args: Array<out Any?>?) {
        //Do nothing
    }

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        handle(proxy, method, args)
        return Unit
    }

}
