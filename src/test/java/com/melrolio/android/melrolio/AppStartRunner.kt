/*
 * Adjusts each test's Robolectric sandbox around the superclass's own setup. beforeTest turns on
 * content-provider installation, clears statics left by an earlier test, sets a real pid and
 * installs the keystore, then hands over. afterTest turns providers off and clears the
 * file-provider cache. All access goes through the sandbox's class loader, so it reaches the
 * copies of the classes that the test's code sees.
 */
package com.melrolio.android.melrolio

import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowProcess
import standin.keystore.AndroidKeyStoreStandIn
import java.lang.reflect.Method

/**
 * Robolectric as it is, except for two things that Android does before the application's onCreate:
 * the manifest's content providers are created (FirebaseInitProvider, androidx.startup's WorkManager
 * initializer, the app's own providers; Robolectric 4.18.1 has this step but no setting for it, so it
 * is switched on by reflection, for these tests only: the sandbox is shared with other tests), and the
 * process has a pid whose /proc entry names it (Play services' ProcessUtils.getMyProcessName() reads
 * it; Robolectric's pid 0 has none, so DMSApplication would skip its FCM registration). It also
 * installs the keystore stand-in, the device part the app's token encryption needs.
 */
class AppStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // This is set before super.beforeTest, which sets up the application state that the flag
        // governs.
        installContentProviders(sandbox, true)
        // WorkManager and androidx.startup keep the application of an earlier test of the shared sandbox
        // in statics: this test's application starts its own, as a new process does.
        // So do Firebase Analytics and its measurement (firebase-analytics 21.3.0's singletons).
        for ((type, field) in APP_STATICS) clearStatic(sandbox, type, field)
        // Uses the sandbox's bootstrapped ShadowProcess, because one loaded by this runner's class
        // loader is a different class with its own statics. The pid is the JVM's own, so its /proc
        // entry exists.
        sandbox.bootstrappedClass<Any>(ShadowProcess::class.java)
            .getMethod("setPid", Int::class.javaPrimitiveType).invoke(null, ProcessHandle.current().pid().toInt())
        // The device's keystore, which the app's token encryption needs (a stand-in: stubs/libs/standin).
        sandbox.bootstrappedClass<Any>(AndroidKeyStoreStandIn::class.java).getMethod("install").invoke(null)
        // Runs last, so the application it sets up sees the provider flag, the cleared statics,
        // the pid and the keystore.
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        // The superclass tears down first. The flag is reset afterwards, which leaves the shared
        // sandbox's environment as other tests expect it.
        super.afterTest(method, bootstrappedMethod)
        // afterTest receives no sandbox, so it is read from the method object's declared sandbox
        // field. This throws if the method's class has no such field.
        val sandbox = sandboxOf(method)
        installContentProviders(sandbox, false)
        // The FileProvider created from the manifest keeps its paths (under this test's data directory)
        // in a static cache, which would outlive the test in the shared sandbox: a process ends there.
        (sandbox.bootstrappedClass<Any>(FileProvider::class.java).getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Loads the class through the sandbox's class loader and sets a static field to null. It
     * throws if the class or the field is absent.
     */
    private fun clearStatic(sandbox: Sandbox, type: String, field: String) =
        sandbox.robolectricClassLoader.loadClass(type).getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    private fun sandboxOf(method: FrameworkMethod): Sandbox =
        method.javaClass.getDeclaredField("sandbox").apply { isAccessible = true }.get(method) as Sandbox

    private fun installContentProviders(sandbox: Sandbox, on: Boolean) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // Looked up by name on the environment's runtime class, so a missing setter fails here
        // with NoSuchMethodException.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, on)
    }

    private companion object {
        /**
         * Pairs of class name and static field, each set to null before every test. Names given as
         * strings are loaded without a compile-time reference.
         */
        val APP_STATICS = listOf(
            WorkManagerImpl::class.java.name to "sDelegatedInstance",
            WorkManagerImpl::class.java.name to "sDefaultInstance",
            AppInitializer::class.java.name to "sInstance",
            "com.google.firebase.analytics.FirebaseAnalytics" to "zza",
            "com.google.android.gms.internal.measurement.zzef" to "zzc",
            "com.google.android.gms.measurement.internal.zzgd" to "zzd",
        )
    }
}
