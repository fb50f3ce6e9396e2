/*
 * Hosts a DocumentViewerFragment for one content hub file and acts as the provider view for the
 * presenter. Intents flow out through infoSubject, which is fed once in onCreate with the provider
 * id and file from the intent extras. Back presses go out through closeSubject. The presenter's
 * render calls pass through viewActionSubject and are applied on the main thread only while the
 * activity is resumed, because the subscription is made in onResume and cleared in onPause. States
 * rendered while paused are dropped, since a PublishSubject keeps no value.
 */
package com.melrolio.android.melrolio.ui.activities.contenthub

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.melrolio.android.melrolio.contenthub.presenter.ContentHubPresenter as ContentHubViewerPresenter
import com.melrolio.android.melrolio.contenthub.presenter.ContentHubPresenterModule
import com.melrolio.android.melrolio.documentviewer.DocumentViewerFragment
import com.melrolio.android.melrolio.presentation.file.provider.ProviderIntent
import com.melrolio.android.melrolio.presentation.file.provider.ProviderPresenter
import com.melrolio.android.melrolio.presentation.file.provider.ProviderTitle as ContentHubViewState
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.instance
import com.melrolio.android.melrolio.R

class ContentHubViewerActivity :
    BaseMvpActivity<ProviderPresenter, ContentHubViewerPresenter>(), ProviderPresenter {
    override val presenter: ContentHubViewerPresenter by instance()

    private val disposables = CompositeDisposable()
    private val viewActionSubject: PublishSubject<ContentHubViewState> = PublishSubject.create()
    private val infoSubject: PublishSubject<ProviderIntent> = PublishSubject.create()
    private val closeSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Both values are read from the intent on every access. A missing extra throws.
     */
    private val contentHubFile get() = intent.getStringExtra("contentHubFile") ?: throw Exception("contentHubFile is not set")
    private val contentHubProviderId get() = intent.getStringExtra("contentHubProviderId") ?: throw Exception("contentHubProviderId is not set")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contenthub_viewer)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // PublishSubject delivers this intent only to observers already subscribed when onCreate
        // runs. Later subscribers do not receive it.
        infoSubject.onNext(ProviderIntent(contentHubProviderId, contentHubFile))
        if (savedInstanceState == null) showViewerFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("contentHubProviderId", contentHubProviderId)
        outState.putString("contentHubFile", contentHubFile)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        disposables.add(subscribeToViewActions())
    }

    private fun subscribeToViewActions(): Disposable {
        return viewActionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(::onViewAction)
    }

    private fun showViewerFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val viewerFragment: Fragment = DocumentViewerFragment()
        // The fragment receives the whole set of intent extras, including the file and provider
        // id.
        viewerFragment.arguments = intent.extras
        // Runs only on first creation; after recreation the restored fragment is kept in the
        // container.
        transaction.add(R.id.container, viewerFragment)
        transaction.commit()
    }

    /**
     * Applies SetTitle states to the activity title.
     */
    private fun onViewAction(state: ContentHubViewState) {
        when (state) {
            is ContentHubViewState.SetTitle -> {
                setTitle(state.title)
            }
        }
    }

    /**
     * Emits once for each back press.
     */
    override fun observeActions(): Observable<Unit> = closeSubject

    override fun observeIntents(): Observable<ProviderIntent> = infoSubject

    override fun render(state: ContentHubViewState) {
        viewActionSubject.onNext(state)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // Only drop the current subscriptions so onResume can subscribe again
        disposables.clear()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, so the event always counts as consumed and super is never
        // called.
        return true
    }

    override fun onBackPressed() {
        // The close event is emitted before super.onBackPressed, so observers receive it while the
        // activity is still running.
        closeSubject.onNext(Unit)
        super.onBackPressed()
    }

    override fun provideOverridingModule(): DI.Module = ContentHubPresenterModule.getContentHubPresenterModule()
}
