/*
 * Checks the MVP base classes under Robolectric. The test application's container binds only
 * Context. `screenModule` adds a singleton ScreenPresenter built from whatever Context the
 * resolving container supplies. The activity and the dialog fragment each override with that
 * module, resolve the presenter lazily and implement ScreenView themselves. The tests read the
 * presenter's `current` view after the screen is shown and again after it is torn down.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The MVP bases hand each screen its presenter from the screen's own container, attach the screen
 * as the presenter's view, and swap in the presenter's no-op view when the screen goes away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MvpBasesTest.App::class)
class MvpBasesTest {

    class App : Application(), DIAware {
        /**
         * The application binds Context to itself, yet the activity test expects the presenter's
         * context to be the activity. So a screen's own container must resolve Context to the
         * screen.
         */
        override val di = DI { bind<Context>() with singleton { this@App } }
    }

    interface ScreenView : MvpView

    class ScreenPresenter(val context: Context) : BasePresenter<ScreenView>() {
        /**
         * The getter reads the view attached at the moment of the call, so the same presenter
         * shows the screen first and then Gone.
         */
        val current: ScreenView get() = requireView()
        /**
         * The tests expect this view to be attached once the screen is gone.
         */
        override fun createView(): ScreenView = Gone
    }

    object Gone : ScreenView {
        /**
         * Every string lookup answers an empty string, whatever the resource.
         */
        override fun getString(res: Int) = ""
        override fun getString(res: Int, vararg args: Any?) = ""
    }

    companion object {
        /**
         * A new module is built on each call. Its singleton therefore belongs to whichever
         * container includes it, so each screen gets its own presenter.
         */
        fun screenModule() = DI.Module("screen") {
            bind<ScreenPresenter>() with singleton { ScreenPresenter(instance()) }
        }
    }

    class ScreenActivity : BaseMvpActivity<ScreenView, ScreenPresenter>(), ScreenView {
        override val presenter: ScreenPresenter by instance()
        override fun provideOverridingModule() = screenModule()
    }

    class ScreenDialog : PresenterDialogFragment<ScreenView, ScreenPresenter>(), ScreenView {
        /**
         * The override is public so the test can read the presenter from outside the fragment.
         */
        public override val presenter: ScreenPresenter by instance()
        override val diModule get() = screenModule()
        /**
         * A bare FrameLayout gives the dialog a view without any layout resource.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(inflater.context)
    }

    @Test
    fun activityIsItsPresentersViewUntilDestroyed() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()

        assertSame(activity, activity.presenter.current)
        assertSame(activity, activity.presenter.context)

        // Destroying goes through pause and stop as a real lifecycle would, and the presenter's
        // view is checked only afterwards.
        controller.pause().stop().destroy()
        assertSame(Gone, activity.presenter.current)
    }

    @Test
    fun dialogFragmentIsBuiltBeforeItIsAttached() {
        val dialog = ScreenDialog()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.show(host.supportFragmentManager, "dialog")
        // This runs the show transaction at once so the fragment is attached before the assertion.
        host.supportFragmentManager.executePendingTransactions()

        assertSame(dialog, dialog.presenter.current)
        dialog.dismiss()
        // Dismissal is also queued as a transaction, so it is flushed before checking for Gone.
        host.supportFragmentManager.executePendingTransactions()
        assertSame(Gone, dialog.presenter.current)
    }
}
