package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.apiModule
import com.melrolio.android.melrolio.groupmanager.groupManagerModule
import com.melrolio.android.melrolio.auth.authenticationManagerModule
import com.melrolio.android.melrolio.auth.authUserManagerModule
import com.melrolio.android.melrolio.auth.module as authModule
import com.melrolio.android.melrolio.encryption.titleModule
import com.melrolio.android.melrolio.encryption.build.BuildModule
import com.melrolio.android.melrolio.api.document.documentManagerModule
import com.melrolio.android.melrolio.api.document.documentTimerManagerModule
import com.melrolio.android.melrolio.hubmanagers.contentHubInvitationManagerModule as contentHubInvitationModule
import com.melrolio.android.melrolio.hubmanagers.storageProviderManagerModule as contentHubModule
import com.melrolio.android.melrolio.encryption.settings.settingsModule
import com.melrolio.android.melrolio.encryption.tagManagerModule
import com.melrolio.android.melrolio.user.getModule as userManagerModule
import com.melrolio.android.melrolio.managers.download.downloadManagerModule
import com.melrolio.android.melrolio.managers.download.downloadableDocumentOriginalModule
import com.melrolio.android.melrolio.managers.download.downloadableDocumentRevisionModule
import com.melrolio.android.melrolio.managers.download.storageProviderFileModule
import com.melrolio.android.melrolio.managers.lockout.lockoutManagerModule
import com.melrolio.android.melrolio.managers.lockout.lockoutNotificationManagerModule
import com.melrolio.android.melrolio.managers.login.loginModule
import com.melrolio.android.melrolio.managers.login.logoutManagerModule
import com.melrolio.android.melrolio.managers.tests.answerSubmissionManagerModule
import com.melrolio.android.melrolio.managers.tests.MODULE as testManagerModule
import org.kodein.di.DI

/**
 * Dependency Injection module of all of the managers that are shared globally across screens/activities/fragments
 * Only managers or other components that have a globally shared state or need to exist in the background should
 * exist here. Any component that contains only a view model or other transient state should not exist here
 * and should not be listed as an injectable provider.
 *
 * This is the publicly accessible module. All Module lists associated with the manager module must
 * completely define what is needed to make the injections work so there should not be any need to bring
 * in any other module list.
 */
val managerModule: DI.Module = DI.Module("managerModule") {
    import(apiModule)
    import(BuildModule.buildModule)

    import(authenticationManagerModule)
    import(authModule)

    // NOTE: - Document injections
    import(documentEventModule)
    import(documentManagerModule)
    import(downloadManagerModule)
    import(downloadableDocumentOriginalModule)
    import(downloadableDocumentRevisionModule)
    import(storageProviderFileModule)
    import(documentTimerManagerModule)
    import(encryptionManagerModule)
    import(favoritesManagerModule)

    // NOTE: - Folder Injections
    import(folderManagerModule)

    import(keyguardManagerCompatModule)
    import(lockoutManagerModule)
    import(lockoutNotificationManagerModule)
    import(loginModule)
    import(logoutManagerModule)
    import(menuManagerModule)
    import(searchModule)
    import(settingsModule)
    import(siteModule)
    import(suggestionModule)
    import(taskManagerModule)
    import(testManagerModule)
    import(answerSubmissionManagerModule)
    import(EventsRxModule.eventsRxModule)
    import(titleModule)
    import(authUserManagerModule)
    import(tagManagerModule)
    import(userManagerModule())
    import(groupManagerModule)
    import(contentHubModule)
    import(timerManagerModule)
    import(contentHubInvitationModule)
}
