/*
 * Ties an item's presenter to its item view's window: the holder is attached on attach and
 * refreshView runs on detach, neither in the layout editor. Its own DI container extends the
 * closest parent one and adds diModule bindings.
 */
package com.melrolio.android.melrolio.ui.mvp

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.bind
import org.kodein.di.provider

abstract class BaseViewHolder<V : MvpView, P: MvpPresenter<V>>(itemView: View) : RecyclerView.ViewHolder(itemView), DIAware, MvpView {

    protected abstract val presenter: P

    private val _parentKodein by closestDI(itemView.context)
    override val di: DI = DI {
        extend(_parentKodein, false)
        // The item view's context replaces the one inherited from the parent container
        bind<Context>(overrides = true) with provider { itemView.context }
        import(diModule)
    }

    /**
     * Subclasses override this to add bindings to di; the default module is empty.
     */
    open val diModule: DI.Module
        get() = DI.Module("empty") {}

    init {
        // RecyclerView attaches and detaches recycled item views, so one holder can attach to its
        // presenter many times over its life.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!v.isInEditMode) {
                    @Suppress("UNCHECKED_CAST")
                    presenter.attachView(this@BaseViewHolder as V)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (!v.isInEditMode) {
                    presenter.refreshView()
                }
            }
        })
    }

    /**
     * Reads through the item view's resources, since the holder itself is not a Context.
     */
    override fun getString(id: Int): String = itemView.resources.getString(id)

    override fun getString(id: Int, vararg args: Any?): String = itemView.resources.getString(id, *args)
}
