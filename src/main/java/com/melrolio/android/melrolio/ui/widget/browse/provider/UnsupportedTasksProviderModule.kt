/*
 * Kodein module that binds DueTaskBrowseProvider with a provider, so each lookup builds a new
 * instance from an injected dependency.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val unsupportedTasksProviderModule = DI.Module("unsupportedTasksDataProviderModule") {

	bind<DueTaskBrowseProvider>() with provider {
		DueTaskBrowseProvider(instance())
	}
}
