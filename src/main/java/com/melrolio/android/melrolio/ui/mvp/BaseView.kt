/*
 * Empty marker interface that bounds the view type in MvpPresenter.
 */
package com.melrolio.android.melrolio.ui.mvp

interface BaseView {
}
