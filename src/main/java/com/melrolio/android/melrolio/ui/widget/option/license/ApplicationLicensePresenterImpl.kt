/*
 * Loads the app's dependency licences and shows them in a view as one flat list, grouped under
 * headings. The work starts when a view attaches: a single RxJava chain of stateless function
 * objects flattens the loaded dependencies and labels blank licences "Unknown License". It then
 * groups them by licence string, sorts the groups by that string and sorts each group's entries by
 * name. Each group gets a LicenseTypeItem heading, and the groups are merged into one list sent as
 * a DisplayLicenses action. The subscription is stored in disposables and dropped in refreshView.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import com.melrolio.android.melrolio.license.loader.LicensesLoader
import com.melrolio.android.melrolio.models.license.ApplicationLicense
import com.melrolio.android.melrolio.models.license.ApplicationLicenses
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.option.license.LicenseItem.LicenseTypeItem
import com.melrolio.android.melrolio.ui.widget.option.license.LicenseItem.LicenseValueItem
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.observables.GroupedObservable
import java.lang.reflect.Proxy
import java.util.Comparator
import java.util.concurrent.Callable

/**
 * Default implementation of [ApplicationLicensePresenter]
 */
internal class ApplicationLicensePresenterImpl(
        private val applicationLicensesManager: LicensesLoader) : BasePresenter<ApplicationLicenseView>(), ApplicationLicensePresenter {
    /**
     * CompositeDisposable.clear disposes the held subscriptions but leaves the container usable,
     * so a later attachView can add a new load.
     */
    private val disposables = CompositeDisposable()

    /**
     * An empty dependencies list emits nothing, so the view still receives DisplayLicenses, with
     * an empty list.
     */
    private object LicensesFlattener : Function<ApplicationLicenses, Observable<ApplicationLicense>> {
        override fun apply(licenses: ApplicationLicenses) = Observable.fromIterable(licenses.dependencies)
    }

    private object UnknownLicenseFallback : Function<ApplicationLicense, ApplicationLicense> {
        override fun apply(license: ApplicationLicense): ApplicationLicense {
            // Example: a dependency whose licence is "" becomes a copy with licence "Unknown
            // License", so all such entries share one heading.
            if (license.license.isEmpty()) {
                return license.copy(license = "Unknown License")
            }

            return license
        }
    }

    private object LicenseNameMapper : Function<ApplicationLicense, String> {
        override fun apply(license: ApplicationLicense) = license.license
    }

    private object GroupKeyComparator : Comparator<GroupedObservable<String, ApplicationLicense>> {
        /**
         * String.compareTo is case-sensitive, so "MIT" sorts before "apache".
         */
        override fun compare(group1: GroupedObservable<String, ApplicationLicense>, group2: GroupedObservable<String, ApplicationLicense>) = group1.key!!.compareTo(group2.key!!)
    }

    private object GroupLicenses : Function<GroupedObservable<String, ApplicationLicense>, Single<List<LicenseItem>>> {
        /**
         * Example: group "MIT" holding names "b" and "a" yields [LicenseTypeItem("MIT"),
         * LicenseValueItem(a), LicenseValueItem(b)].
         */
        override fun apply(group: GroupedObservable<String, ApplicationLicense>) = group.toSortedList(LicenseNameComparator)
                .map(ToLicenseValueItems)
                .map(PrependLicenseTypeItem(group))

        private object LicenseNameComparator : Comparator<ApplicationLicense> {
            override fun compare(license1: ApplicationLicense, license2: ApplicationLicense) = license1.name.compareTo(license2.name)
        }

        private object ToLicenseValueItems : Function<List<ApplicationLicense>, List<LicenseValueItem>> {
            override fun apply(licenses: List<ApplicationLicense>) = licenses.map { LicenseValueItem(it) }
        }

        /**
         * This is a class, not an object, because each instance must keep its own group to read
         * the heading key.
         */
        private class PrependLicenseTypeItem(private val group: GroupedObservable<String, ApplicationLicense>) : Function<List<LicenseValueItem>, List<LicenseItem>> {
            override fun apply(licenseItems: List<LicenseValueItem>) = listOf(LicenseTypeItem(group.key!!)) + licenseItems
        }
    }

    /**
     * Supplies a new list for each subscription to collect, so repeated loads never append to an
     * old result.
     */
    private object EmptyListSupplier : Callable<MutableList<LicenseItem>> {
        override fun call() = mutableListOf<LicenseItem>()
    }

    private object ListAppender : BiConsumer<MutableList<LicenseItem>, List<LicenseItem>> {
        override fun accept(list: MutableList<LicenseItem>, toAdd: List<LicenseItem>) {
            list.addAll(toAdd)
        }
    }

    private object DisplayLicensesMapper : Function<MutableList<LicenseItem>, ApplicationLicenseView.ViewAction.DisplayLicenses> {
        override fun apply(licenses: MutableList<LicenseItem>) = ApplicationLicenseView.ViewAction.DisplayLicenses(licenses)
    }

    /**
     * Clearing disposes a load still in flight, so its result is never delivered after the
     * refresh.
     */
    override fun refreshView() {
        super.refreshView()

        disposables.clear()
    }

    override fun attachView(view: ApplicationLicenseView) {
        super.attachView(view)

        // subscribeLicenses evaluates requireView() when the chain is built, so it must run after
        // super.attachView.
        disposables.add(subscribeLicenses())
    }

    override fun createView(): ApplicationLicenseView = Proxy.newProxyInstance(ApplicationLicenseView::class.java.classLoader,
            arrayOf<Class<*>>(ApplicationLicenseView::class.java), NoopInvocationHandler) as ApplicationLicenseView

    /**
     * The bound reference fixes the target view at subscription time, not when the result arrives.
     */
    private fun subscribeLicenses() = applicationLicensesManager.load()
            .flatMapObservable(LicensesFlattener)
            .map(UnknownLicenseFallback)
            .groupBy(LicenseNameMapper)
            .sorted(GroupKeyComparator)
            .flatMapSingle(GroupLicenses)
            .collect(EmptyListSupplier, ListAppender)
            .map(DisplayLicensesMapper)
            .subscribe(requireView()::performViewAction)
}
