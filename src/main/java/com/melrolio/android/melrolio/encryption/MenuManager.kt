/*
 * Declares pushing, swapping and popping menu ids, plus an observable of menu ids.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Observable

interface MenuManager {

    fun swapMenu(menuId: Int)

    fun popMenu()

    fun getMenuIdObservable(): Observable<Int>

    fun pushMenu(menuId: Int)
}
