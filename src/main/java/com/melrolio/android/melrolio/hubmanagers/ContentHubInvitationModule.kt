/*
 * Registers ContentHubInvitationManagerImpl with Kodein as a provider, so every lookup builds a
 * new manager around the ContentHubInvitationAPI resolved from the container.
 */
@file:JvmName("ContentHubInvitationModule")

package com.melrolio.android.melrolio.hubmanagers

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Kodein module for a ContentHubInvitationManager.
 */
val contentHubInvitationManagerModule = DI.Module(
    name = "contentHubInvitationManagerModule",
    init = {
        bind<ContentHubInvitationManager>() with provider {
            ContentHubInvitationManagerImpl(instance())
        }
    }
)
