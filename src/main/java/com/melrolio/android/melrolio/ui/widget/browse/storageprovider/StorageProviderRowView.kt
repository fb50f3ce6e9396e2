/*
 * Row view for a storage provider, exposing the browse context the presenter attaches to its
 * posted events.
 */
package com.melrolio.android.melrolio.ui.widget.browse.storageprovider

import com.melrolio.android.melrolio.ui.mvp.MvpView
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseContextProvider

interface StorageProviderRowView : MvpView, BrowseContextProvider {

}
