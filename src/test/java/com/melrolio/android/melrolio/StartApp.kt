/*
 * Starts the app under Robolectric the way a launcher does and follows it to the screen it settles
 * on. AppStartTest brings StandInServer up before the class and down after it. launch resolves a
 * MAIN or VIEW intent through the package manager and builds the activity. follow then keeps
 * starting whatever that activity asked to start, settling the main looper between hops, and
 * describe and drawPng read the final screen as text and as an image.
 */
package com.melrolio.android.melrolio

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.RestrictionsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/** A test from the program's start: the app under AppStartRunner, the stand-in up for the whole class. */
@RunWith(AppStartRunner::class)
abstract class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun serverUp() = AppStart.serverUp()

        @AfterClass @JvmStatic
        fun serverDown() = AppStart.serverDown()
    }
}

/**
 * The README's start command (`mvn -B -o test -Dtest=StartApp [-Dlink=URL]`): starts the server stand-in,
 * lets Robolectric create the application named in the manifest (DMSApplication), launches the launcher
 * activity with a MAIN intent (or a VIEW intent for `-Dlink`), follows the activities it starts, prints the
 * screen it ends on and draws it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppStartTest() {

    @Test
    fun start() {
        // An absent or blank link property both mean a plain launcher start.
        val screen = AppStart.launch(System.getProperty("link")?.takeIf { it.isNotBlank() })
        println(AppStart.describe(screen))
        val png = File("target/start-screen.png")
        AppStart.drawPng(screen, png)
        println("screen drawn to ${png.path}")
    }

}

/** Starts activities the way Android does, from the manifest's intent filters, and reads the screen. */
object AppStart {
    /** The stand-in while it runs (reset() restores its seed). */
    var server: StandInServer? = null
        private set

    /** Runs before the application is created (@BeforeClass), as on a device where the server is up. */
    fun serverUp() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    fun serverDown() {
        // Does nothing when no server was started. Clearing the field lets a later serverUp start
        // afresh.
        server?.stop()
        server = null
    }

    fun launch(link: String?): Activity {
        val app = RuntimeEnvironment.getApplication()
        // A device answers getApplicationRestrictions() with an empty Bundle when no device manager set
        // any; Robolectric answers null.
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
        // No link gives the launcher intent, and a link gives a browsable VIEW intent with the
        // link as its data. Either way the package is set, so resolution stays inside this app.
        val first = if (link == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        }.setPackage(app.packageName)
        return follow(start(app, first))
    }

    /** Follows each activity that the current one starts (ShadowApplication's started intents). */
    fun follow(from: Activity): Activity {
        val app = RuntimeEnvironment.getApplication()
        var screen = from
        // Stops after MAX_HOPS starts even if activities keep starting others, and returns the
        // last one built. It returns early as soon as nothing new was started.
        repeat(MAX_HOPS) {
            settle()
            val next = shadowOf(app).nextStartedActivity ?: return screen
            // An implicit intent with neither a component nor a package gets this app's package,
            // so start can resolve it against the manifest.
            if (next.component == null && next.`package` == null) next.setPackage(app.packageName)
            screen = start(app, next)
        }
        return screen
    }

    private fun start(app: Application, intent: Intent): Activity {
        // Resolution uses the manifest's intent filters. An intent that no activity matches fails
        // the test here, with the intent in the message.
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: error("no activity of the manifest handles $intent")
        intent.setClassName(info.packageName, info.name)
        println("start ${info.name} with $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views are laid out for describe and drawPng.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper until the app's background work (server calls) has posted its results. */
    fun settle(quietMillis: Long = 800, maxMillis: Long = 15_000) {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        // Ends once the looper has stayed idle for quietMillis or maxMillis has passed, whichever
        // comes first. With 800 and 15000, work posted every 500ms runs until 15s, while a single
        // burst ends about 800ms later.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            val looper = shadowOf(Looper.getMainLooper())
            if (!looper.isIdle) {
                looper.idle()
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(20)
        }
    }

    /** One line per visible view that has an id or a text: id name, view type, text (or hint). */
    fun describe(activity: Activity): String {
        val lines = mutableListOf("screen: ${activity.javaClass.name}")
        fun walk(view: View, depth: Int) {
            if (!view.isShown) return
            // Ids without a resource entry, such as generated ones, make getResourceEntryName
            // throw, and runCatching turns that into no id.
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            // A TextView with empty text shows its hint marked [hint]. With neither text nor hint,
            // the view is listed only if it has an id.
            val text = (view as? TextView)?.let { tv -> tv.text?.toString().orEmpty().ifEmpty { tv.hint?.let { "[hint] $it" }.orEmpty() } }
            if (id != null || !text.isNullOrEmpty()) {
                lines += "  ".repeat(depth) + listOfNotNull(id ?: "-", view.javaClass.simpleName, text?.let { "\"$it\"" }).joinToString("  ")
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        walk(activity.window.decorView, 0)
        return lines.joinToString("\n")
    }

    fun drawPng(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The decor view must be laid out, because a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private const val MAX_HOPS = 10
}
