/*
 * Placeholder row presenter; its Nothing view type has no possible instance.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface PlaceholderPresenter: MvpPresenter<Nothing>
