package com.melrolio.android.melrolio.domain.usecases

import com.melrolio.android.melrolio.managers.tests.answerSubmitterModule
import com.melrolio.android.melrolio.util.storage.diskSpaceModule
import org.kodein.di.DI

/**
 * Single-purpose helpers that screens and managers call: the free-space check before a download and
 * handing test answers to WorkManager.
 */
val useCasesModule = DI.Module("useCasesModule") {
    import(diskSpaceModule)
    import(answerSubmitterModule)
}
