/*
 * Shows one user per list row with its icon and name, and hands row clicks to a UserRowPresenter
 * resolved through Kodein. The holder acts as its own UserRowView and supplies the browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class UserRowViewHolder(override val browseContext: BrowseContext, itemView: View) : BrowseRowViewHolder<UserRowView, UserRowPresenter, ICCMPObject>(itemView), UserRowView {

    private val rowImage by bindView<SVGImageView>(R.id.row_image)
    private val rowTitle by bindView<TextView>(R.id.row_title)

    override val presenter by instance<UserRowPresenter>()

    override val diModule: DI.Module
        get() = DI.Module("UserRowModule") {
            // Each lookup builds a new UserRowPresenterImpl, and its one constructor argument
            // comes from the enclosing container.
            bind<UserRowPresenter>() with provider { UserRowPresenterImpl(instance()) }
        }

    fun bind(value: ICCMPObject, position: Int) {
        rowImage.setImageAsset(value.iconSvgPath(itemView.context))

        rowTitle.text = value.name

        // The listener is set on each bind, so a recycled row reports its current user and
        // position.
        itemView.setOnClickListener {
            presenter.onUserClick(value, position)
        }
    }
}
