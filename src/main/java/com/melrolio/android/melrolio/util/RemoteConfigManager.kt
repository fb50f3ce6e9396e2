/*
 * Refreshes remote config only when the network seems reachable. refresh runs a socket probe on an
 * IO thread and moves to the main thread. On success it triggers a fetch-and-activate on the
 * lazily built config instance, and the outcome is only logged. Each subscription is kept in a
 * shared CompositeDisposable.
 */
package com.melrolio.android.melrolio.util

import android.net.TrafficStats
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.melrolio.android.melrolio.R
import com.toxicbakery.logging.Arbor
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

internal class RemoteConfigManager : RemoteConfigUpdater {

    /**
     * Holds each refresh subscription.
     */
    private val disposables = CompositeDisposable()

    private val remoteConfigLazy by lazy {
        // Built on first use, which refresh reaches on the main thread. Settings and XML defaults
        // are applied asynchronously, and a new server fetch happens at most once per 86400
        // seconds (one day), with cached values served otherwise.
        FirebaseRemoteConfig.getInstance().also { remoteConfig ->
            remoteConfig.setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(86400L)
                            .build())
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        }
    }

    // Probes connectivity by opening a TCP connection to a public DNS server
    private val connectivityCheck = Single.fromCallable {
        // fromCallable reruns the probe on every subscribe, so each refresh probes anew. The
        // connect gives up after 1.5 seconds.
        val timeoutMs = 1500
        val socket = Socket()
        val socketAddress = InetSocketAddress("8.8.8.8", 53)

        try {
            // Tags this thread and socket so the probe's traffic is attributed in network
            // statistics.
            TrafficStats.setThreadStatsTag(1000)
            TrafficStats.tagSocket(socket)
            socket.connect(socketAddress, timeoutMs)
            socket.close()
            TrafficStats.untagSocket(socket)
            TrafficStats.clearThreadStatsTag()
            true
        } catch (e: IOException) {
            Arbor.e(e)
            false
        }
    }

    /**
     * Each call starts its own probe, so two quick calls can both fetch. The fetch interval still
     * limits server traffic.
     */
    override fun refresh() {
        disposables.add(connectivityCheck.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ hasInternet ->
            if (hasInternet) {
                fetchRemoteConfig()
            } else {
                Arbor.d("Remote config unable to update due to no connectivity")
            }
        }, {
            // Reached only for failures other than IOException, because an IOException is already
            // turned into false.
            Arbor.w(it, "Failed to check for connectivity")
        }))
    }

    private fun fetchRemoteConfig() {
        // task.result is true only when freshly fetched values were activated, and false when the
        // active set was unchanged.
        getRemoteConfig().fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Arbor.d("Remote Config sync success. Fetched: ${task.result}")
                    } else {
                        Arbor.d("Remote Config sync failed.")
                    }

                }
    }

    private fun getRemoteConfig(): FirebaseRemoteConfig {
        return remoteConfigLazy
    }

}
