package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.encryption.ValueSource
import io.reactivex.subjects.Subject

// The connection subject is taken as a dependency but not kept.
class NetworkConnectionMonitor(subject: Subject<Boolean>) : ValueSource
