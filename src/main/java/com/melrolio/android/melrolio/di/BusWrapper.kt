/*
 * Declares a wrapper type around an Observable stream of Releasable items.
 */
package com.melrolio.android.melrolio.di

import io.reactivex.Observable

class BusWrapper<T : Releasable>(bus: Observable<T>)
