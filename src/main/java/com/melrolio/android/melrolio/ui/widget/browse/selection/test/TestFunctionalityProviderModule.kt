/*
 * Registers a factory that builds a TestFunctionalityProvider for each caller-supplied selection
 * subject. Resources and TestBrowseDataSource come from the container, and the title comes from a
 * string resource. importOnce adds the data-source binding that this factory resolves.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import android.content.res.Resources
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val testFunctionalityProviderModule = DI.Module("testFunctionalityProviderModule") {
    importOnce(testDataProviderModule)
    // Factory binding: each call with a subject creates a new provider, and by the data module's
    // provider binding a new data source too.
    bind<TestFunctionalityProvider>() with factory { selectedTestSubject: io.reactivex.subjects.Subject<List<BrowseViewItem<*>>> ->
        val resources: Resources = instance()
        val testDataProvider: TestBrowseDataSource = instance()
        val title = resources.getString(R.string.ccmp_object_selection_test_title)
        TestFunctionalityProvider(selectedTestSubject, testDataProvider, title)
    }
}
