/*
 * Joins a readable, observable value with the Callback through which new results arrive.
 */
package com.melrolio.android.melrolio.store2

interface MutableValueStore<T> : ObservableValue<T>, Callback<T>
