/*
 * Marker MVP view contract that adds nothing beyond MvpView.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.subject

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface InheritedSubjectDistributionContract : MvpView
