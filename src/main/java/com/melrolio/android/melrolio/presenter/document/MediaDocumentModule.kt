/*
 * Registers the media document presenter with Kodein, so that each request for a TestExoView
 * builds a new MediaDocumentPresenterImpl from the injected client, the tagged base URL and the
 * playback bus.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val mediaDocumentPresenterModule = DI.Module("mediaDocumentPresenterModule") {
  bind<TestExoView>() with provider {
    MediaDocumentPresenterImpl(
      okHttpClient = instance(),
      baseUrl = instance("POWER_DMS_API_URL"),
      eventBusMediaPlayback = instance()
    )
  }
}

/** What the media fragment imports: the module above. */
object MediaDocumentModule {
  fun getModule() = mediaDocumentPresenterModule
}
