/*
 * Pending storage row view contract that also exposes its browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface PendingStorageProviderRowView : MvpView, BrowseContextProvider
