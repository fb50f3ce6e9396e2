package com.melrolio.android.melrolio.encryption

interface TaskCompletionSignal {
    fun observeCompletion(): j.a.q<Unit>
}
