package com.melrolio.android.melrolio.util

import android.content.Intent
import com.google.gson.Gson

/**
 * Pairs the intent with a Gson instance so other extensions can take both as one receiver.
 */
fun Intent.with(gson: Gson) = Pair(this, gson)

/**
 * Same as [with]: the intent paired with [gson], to destructure as `(intent, gson)`.
 */
fun Intent.withGson(gson: Gson) = this.with(gson)
