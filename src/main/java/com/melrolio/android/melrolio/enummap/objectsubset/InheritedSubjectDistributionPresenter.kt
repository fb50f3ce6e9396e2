/*
 * Declares the inherited-subject distribution presenter as a plain MvpPresenter for its view
 * contract, with no methods of its own.
 */
package com.melrolio.android.melrolio.enummap.objectsubset

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.widget.distribution.subject.InheritedSubjectDistributionContract as InheritedSubjectDistributionLayoutView

interface InheritedSubjectDistributionPresenter : MvpPresenter<InheritedSubjectDistributionLayoutView>
