/*
 * Android application entry point that builds the dependency graph and then starts app-wide
 * services in a fixed order. The root container `di` holds application bindings and feature
 * modules, and `kodeinParent` extends it with upgrade bindings. Every injected property below
 * resolves through `kodeinParent` on first read, so the order of reads in onCreate decides when
 * each object is created. onCreate sets up debug logging and StrictMode, WorkManager, Crashlytics,
 * lifecycle callbacks, pending upgrade migrations, lockout scheduling and FCM registration. The
 * global RxJava error handler is set twice: first to log, then to report to Crashlytics.
 */
package com.melrolio.android.melrolio

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.StrictMode
import com.melrolio.android.melrolio.AuthLifecycleCallbacks as ApplicationLifecycleHandler
import androidx.biometric.BiometricManager
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.android.gms.common.util.ProcessUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.melrolio.android.melrolio.data.dataModule
import com.melrolio.android.melrolio.data.source.sourceModule
import com.melrolio.android.melrolio.domain.usecases.useCasesModule
import com.melrolio.android.melrolio.managers.core.coreManagersModule
import com.melrolio.android.melrolio.managers.lockout.LockoutScheduler as LockoutWorkManager
import com.melrolio.android.melrolio.managers.lockout.lockoutWorkManagerModule as lockoutModule
import com.melrolio.android.melrolio.encryption.managerModule as managersModule
import com.melrolio.android.melrolio.managers.settings.SettingsManager
import com.melrolio.android.melrolio.api.networkApiModule as apiModule
import com.melrolio.android.melrolio.network.networkModule
import com.melrolio.android.melrolio.repository.repositoryModule
import com.melrolio.android.melrolio.di.ServiceModules.module as servicesModule
import com.melrolio.android.melrolio.store2.BuildConfig as BuildConfigState
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.store2.storeModule
import com.melrolio.android.melrolio.ui.widget.browse.provider.storeModule as browseListModule
import com.melrolio.android.melrolio.preferences.Upgrade
import com.melrolio.android.melrolio.preferences.upgradesModule
import com.melrolio.android.melrolio.utils.statemachine.stateMachineModule
import java.io.File
import java.util.UUID
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.kodein.di.with

class DMSApplication : Application(), DIAware {

    /**
     * DI.lazy defers building the graph until first use, which here happens inside onCreate
     * through `kodeinParent`. By then cacheDir and resources are available.
     */
    override val di = DI.lazy {
        // The apply block runs when the graph is built, so the download cache directory exists
        // before anything requests this tagged File. The result of mkdirs is ignored, and an
        // existing directory is left as it is.
        constant(tag = "CACHE_DISK_FILE") with File(cacheDir, "downloadCache").apply { mkdirs() }
        bind<Context>() with singleton { this@DMSApplication }
        bind<Resources>() with singleton { resources }
        // instance() resolves the Context bound just above, which is this application.
        bind<NotificationManagerCompat>() with singleton { NotificationManagerCompat.from(instance()) }
        bind<BiometricManager>() with singleton { BiometricManager.from(instance()) }
        import(sourceModule)
        import(appModule)
        import(servicesModule)
        import(storeModule)
        import(managersModule)
        import(networkModule)
        import(useCasesModule)
        import(lockoutModule)
        import(browseListModule)
        import(apiModule)
        import(coreManagersModule)
        import(repositoryModule)
        import(stateMachineModule)
        import(dataModule)
    }

    // Application DI extended with the upgrade bindings
    private val kodeinParent = DI.lazy {
        // Extending copies the root bindings, so upgrade modules can depend on them. The root `di`
        // itself never sees upgradesModule.
        extend(di)
        import(upgradesModule)
    }

    /**
     * Delegated properties resolve only on first read, so building the graph is deferred until
     * onCreate touches them.
     */
    private val lifecycleHandler: ApplicationLifecycleHandler by kodeinParent.instance()

    /**
     * Resolved from `kodeinParent`, so a set contributed by upgradesModule is visible here.
     */
    private val upgrades: Set<Upgrade> by kodeinParent.instance()

    /**
     * Its first read in onCreate is what triggers building both containers.
     */
    private val buildConfigStore: BuildConfigStore by kodeinParent.instance()

    private val lockoutWorkManager: LockoutWorkManager by kodeinParent.instance()

    private val settingsManager: SettingsManager by kodeinParent.instance()

    @SuppressLint("CheckResult", "TooGenericExceptionCaught")
    override fun onCreate() {

        //This is a fatal error occurred not within an RxJava subscriber onError internal mechanism
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { e -> com.toxicbakery.logging.Arbor.e(e, "Unhandled global error from RX") }

        //Logging and strict mode in debug builds
        buildConfigStore.observe()
            .filter(BuildConfigState::isDebug)
            .subscribe {
                // Runs only for emitted states where isDebug is true, and it runs before
                // super.onCreate, so StrictMode is in place early.
                com.toxicbakery.logging.Arbor.sow(com.toxicbakery.logging.LogCatSeedling())

                //Enforce Strict mode early
                StrictMode.setThreadPolicy(with(StrictMode.ThreadPolicy.Builder()) {
                    detectCustomSlowCalls()
                    // SDK checks guard builder methods that are unavailable on older platform
                    // levels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        detectUnbufferedIo()
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        detectResourceMismatches()
                    }

                    penaltyLog()
                    penaltyFlashScreen()
                    build()
                })

                StrictMode.setVmPolicy(with(StrictMode.VmPolicy.Builder()) {
                    detectAll()
                    penaltyLog()
                    build()
                })
            }

        // Called only after the debug setup above has subscribed.
        super.onCreate()

        // Set up Work manager
        try {
            // getInstance throws when WorkManager has not been initialised yet. The catch then
            // initialises it with a default Configuration.
            WorkManager.getInstance(this)
        } catch (e: Exception) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }

        // Crashlytics collection disabled for debug and dev builds
        buildConfigStore.observe()
            .filter { (isDebug, applicationId) -> isDebug || applicationId.contains(".dev") }
            .subscribe { crashlytics.setCrashlyticsCollectionEnabled(false) }

        // Pass uncaught RxJava errors to Crashlytics directly
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { e -> crashlytics.recordException(e) }

        // Register the lifecycle handler for activity and component callbacks
        registerActivityLifecycleCallbacks(lifecycleHandler)
        // The same handler object receives both activity lifecycle and component callbacks.
        registerComponentCallbacks(lifecycleHandler)

        // filter on a Set is eager, so needsMigration is checked on every upgrade before any
        // migrate runs. Migrations run synchronously in the set's iteration order, and an
        // exception thrown by one leaves onCreate.
        upgrades
            .filter { it.needsMigration() }
            .onEach { com.toxicbakery.logging.Arbor.d("Performing update for %s", it.name) }
            .forEach { it.migrate() }

        //Setup lockout worker
        lockoutWorkManager.schedule()

        // register with google FCM services
        registerFcmToken()

    }

    /**
     * Register FCM
     *
     * Stores the FCM token once it is determined and generates a unique mobile ID when none exists yet.
     */
    private fun registerFcmToken() {
        // Returns early when ProcessUtils.getMyProcessName() yields null, which skips both the token request and the
        // unique ID generation below.
        ProcessUtils.getMyProcessName() ?: return

        // The token arrives asynchronously. It is stored only when the task succeeds, and a failed
        // task changes nothing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                com.toxicbakery.logging.Arbor.i("FCM - New token determined: %s", task.result)
                settingsManager.gcmRegistrationToken = task.result
            }
        }

        // isBlank treats both empty and whitespace-only values as missing. A new UUID is generated
        // only then, so an existing ID is kept as long as settingsManager returns it.
        if (settingsManager.uniqueMobileId.isBlank()) {
            // No prior random mobile ID has been generated
            val uniqueId = UUID.randomUUID().toString()
            settingsManager.uniqueMobileId = uniqueId
            com.toxicbakery.logging.Arbor.i("Generated device unique ID %s", uniqueId)
        }
    }

    /**
     * Fetched on every access rather than cached. The RxJava error handler therefore looks up the
     * instance when an error occurs.
     */
    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()
}
