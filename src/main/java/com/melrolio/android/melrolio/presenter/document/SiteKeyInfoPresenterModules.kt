/*
 * Kodein module binding SiteKeyInfoPresenter to a provider, so each retrieval yields a new
 * SiteKeyInfoPresenterImpl.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val siteKeyInfoPresenterModule = DI.Module("siteKeyInfoPresenterModule"){
    bind<SiteKeyInfoPresenter>() with provider { SiteKeyInfoPresenterImpl() }
}
