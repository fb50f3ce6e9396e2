/*
 * Registers a Kodein module that builds one shared Picasso image loader, which downloads images
 * through a tagged OkHttp client.
 */
package com.melrolio.android.melrolio.api

import android.content.Context
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val picassoModule = DI.Module("picassoModule") {
    bind<Picasso>() with singleton {
        val context: Context = instance()
        // The tag must match the client's binding exactly, or Kodein cannot resolve this
        // dependency.
        val client: OkHttpClient = instance(tag = "OK_HTTP_CLIENT_LOGGED")

        Picasso.Builder(context)
                .downloader(OkHttp3Downloader(client))
                .build()
    }
}
