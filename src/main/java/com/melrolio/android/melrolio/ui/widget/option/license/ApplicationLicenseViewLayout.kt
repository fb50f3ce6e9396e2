/*
 * Shows the license list in a toolbar-topped RecyclerView, with its presenter supplied by Kodein
 * from ApplicationLicensePresenterModule. The presenter sends ViewActions through
 * performViewAction into a PublishSubject, which is observed on the main thread only while the
 * view is attached, so actions sent while detached are lost. A DisplayLicenses action replaces the
 * adapter's items. Tapping a license that has a URL opens it with an ACTION_VIEW intent, and the
 * toolbar's navigation button runs the callback given to setOnCloseListener.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.option.license.LicenseItem.LicenseValueItem
import com.melrolio.android.melrolio.util.bindView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance

class ApplicationLicenseViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MvpLayout<ApplicationLicenseView, ApplicationLicensePresenter>(context, attrs, defStyleAttr),
    ApplicationLicenseView {

    private val recyclerView by bindView<RecyclerView>(R.id.application_license_recycler)
    private val toolbar by bindView<Toolbar>(R.id.application_license_toolbar)
    private val disposables = CompositeDisposable()
    /**
     * A PublishSubject keeps no past values, so only a subscriber present at onNext time receives
     * an action.
     */
    private val viewActionSubject: Subject<ApplicationLicenseView.ViewAction> = PublishSubject.create()
    private val licenseClickListener = { licenseItem: LicenseValueItem ->
        if (licenseItem.applicationLicense.licenseUrl.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(licenseItem.applicationLicense.licenseUrl))
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use, which is when onFinishInflate assigns it to the RecyclerView.
     */
    private val adapter by lazy { LicenseAdapter(licenseClickListener) }
    private val layoutManager by lazy { LinearLayoutManager(context) }

    override val diModule: DI.Module get() = ApplicationLicensePresenterModule.module

    override val presenter: ApplicationLicensePresenter by instance()

    override fun performViewAction(viewAction: ApplicationLicenseView.ViewAction) {
        viewActionSubject.onNext(viewAction)
    }

    override fun onAttachedToWindow() {
        // The subscription is registered before super runs, so any action performed during the
        // superclass attach already has a subscriber.
        disposables.add(viewActionDisposable)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the subscription but keeps the composite reusable, so the next attach
        // can add a new one.
        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Bound views exist only after inflation, so the list is wired here rather than in the
        // constructor.
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
    }

    fun setOnCloseListener(callback: () -> Unit) {
        toolbar.setNavigationOnClickListener { callback() }
    }

    /**
     * This getter builds a fresh subscription on each read, so every attach gets its own.
     */
    private val viewActionDisposable: Disposable
        get() = viewActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleViewAction)

    private fun handleViewAction(viewAction: ApplicationLicenseView.ViewAction) = when (viewAction) {
        is ApplicationLicenseView.ViewAction.DisplayLicenses -> {
            com.toxicbakery.logging.Arbor.d("Setting display licenses: ${viewAction.licenses.size}")
            // Assigning items makes the adapter compute and post change notifications for the new
            // list.
            adapter.items = viewAction.licenses
        }
    }
}
