package com.melrolio.android.melrolio.managers.core

import com.melrolio.android.melrolio.auth.getModule as auth0ManagerModule
import org.kodein.di.DI

/**
 * Managers the others are built on that no aggregate imports: the sign-in service's authorize-URL
 * builder (auth0ManagerModule), which the site repository uses for single sign-on.
 */
val coreManagersModule = DI.Module("coreManagersModule") {
    import(auth0ManagerModule())
}
