package com.melrolio.android.melrolio.ui.mvp

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.peekHeightDelegate

/**
 * Base for bottom-sheet fragments that pair with a presenter of type P; the subclass itself must
 * implement V.
 */
abstract class BaseMvpFragment<V : MvpView,
        P : MvpPresenter<V>> : MvpBottomSheet() {
    protected abstract val presenter: P

    private val peekHeight: Int by peekHeightDelegate()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener {
                // The sheet view is looked up only once the dialog is shown, when its content
                // exists. The cast throws if no view has this id.
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                BottomSheetBehavior.from(bottomSheet).apply {
                    // This needs the qualified name, because inside apply a bare peekHeight means
                    // the behavior's own property.
                    peekHeight = this@BaseMvpFragment.peekHeight
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached as soon as the view exists: the sheets ask their presenter from their own
        // onViewCreated, and a synchronous answer would otherwise come before any view is attached.
        // The cast to V is unchecked, so if the subclass does not implement V the failure shows up
        // later, where the presenter uses the view.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.refreshView()
    }
}
