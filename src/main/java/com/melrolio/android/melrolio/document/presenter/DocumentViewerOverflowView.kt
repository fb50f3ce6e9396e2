package com.melrolio.android.melrolio.document.presenter

/**
 * The viewer presenter under the name its helpers (requirements, search) and its implementation
 * use for it.
 */
typealias DocumentViewerOverflowView = DocumentViewerParentPresenter
