/*
 * Adds nothing to MvpView and only gives folder views their own type.
 */
package com.melrolio.android.melrolio.presentation.browse.folder

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface FolderView : MvpView
