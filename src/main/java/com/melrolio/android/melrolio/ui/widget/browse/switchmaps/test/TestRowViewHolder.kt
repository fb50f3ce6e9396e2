/*
 * Binds one test row to an icon and a title and sends taps to a TestRowPresenter. Kodein resolves
 * that presenter from a provider binding, giving a TestRowPresenterImpl built with an outer
 * EventBus. On a tap, the presenter posts the test and the index given at bind time, with the
 * context read back from this holder.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import android.view.View
import android.widget.TextView
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.iconSvgPath
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowViewHolder
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

class TestRowViewHolder(override val browseContext: BrowseContext, itemView: View)
	: BrowseRowViewHolder<TestRowView, TestRowPresenter, ICCMPObject>(itemView)
	, TestRowView {

	private val svgImage: SVGImageView by bindView(R.id.row_image)
	private val titleView: TextView by bindView(R.id.row_title)

	override val presenter: TestRowPresenter by instance()

	override val diModule: DI.Module
		get() = DI.Module("Module") {
			bind<TestRowPresenter>() with provider { TestRowPresenterImpl(instance()) }
		}

	/**
	 * Sets the icon, the title and the listener on each bind, so a recycled row drops its earlier
	 * item's values.
	 */
	fun bindRow(value: ICCMPObject, index: Int) {
		svgImage.setImageAsset(value.iconSvgPath(itemView.context))
		titleView.text = value.name
		// The lambda keeps value and index from this bind, so a tap reports the item shown when
		// the row was bound.
		itemView.setOnClickListener { presenter.openTest(value, index) }
	}
}
