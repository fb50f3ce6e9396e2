/*
 * Binds the group repository into Kodein dependency injection.
 */
package com.melrolio.android.melrolio.groupmanager

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val groupManagerModule = DI.Module("groupManagerModule") {

    // A provider builds a fresh instance on each lookup under the tag GroupManager.
    bind<GroupRepository>("GroupManager") with provider {
        GroupRepositoryImpl(
            instance(),
            instance(),
            instance()
        )
    }
}
