/*
 * Declares a Kodein module that supplies a MembershipPresenter whenever a FolderContentView is
 * requested, and an object that hands that module out.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.user.UserRepository
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val membershipModule = DI.Module("membershipPresenterModule") {
    // A provider builds a new MembershipPresenter on every lookup, so callers never share
    // presenter state. The group repository is looked up by its "GroupManager" tag, so a binding
    // with exactly that tag must exist in the container.
    bind<FolderContentView>() with provider {
        MembershipPresenter(
            instance<SearchRepository>(),
            instance<UserRepository>(),
            instance<GroupRepository>(tag = "GroupManager"),
            instance<EventBus<BrowseAction>>()
        )
    }
}

/**
 * The name the membership activity reads its module by.
 */
object MembershipPresenterModule {
    fun getMembershipModule() = membershipModule
}
