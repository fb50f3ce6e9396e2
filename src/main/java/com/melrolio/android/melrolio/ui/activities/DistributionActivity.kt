/*
 * Opens a distribution screen for one object passed in by its launching intent. The object arrives
 * as a JSON string, is turned back into a CCMPObject with the injected Gson, and is handed to a
 * DistributionViewLayout. The presenter is then told which kind of object is being tracked. The
 * presenter and Gson come from Kodein, with the presenter module overriding the default bindings.
 * A system back press does not finish the activity; it goes to the layout's closeCallback.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.presenter.distribution.parent.DistributionParentPresenter
import com.melrolio.android.melrolio.presenter.distribution.parent.DistributionParentPresenterModule
import com.melrolio.android.melrolio.presenter.view.document.DistributionParentView as DocumentFlowView
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.ui.widget.distribution.document.DistributionViewLayout
import com.melrolio.android.melrolio.util.bindView
import org.kodein.di.instance

class DistributionActivity : BaseMvpActivity<DocumentFlowView, DistributionParentPresenter>(),
                                    DocumentFlowView {

    override val presenter: DistributionParentPresenter by instance()

    private val distributionLayout: DistributionViewLayout by bindView(R.id.document_distribution_container)

    private val gson: Gson by instance()

    override fun provideOverridingModule() = DistributionParentPresenterModule.module

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distribution)

        // The screen cannot work without the object, so a missing extra throws and onCreate fails.
        val serializedDistributionOjbect = intent.getStringExtra("extra_distribution_ccmp_object")
                ?: throw Exception("Missing EXTRA_DISTRIBUTION_CCMP_OBJECT")
        val distributionObject = gson.fromJson(serializedDistributionOjbect, CCMPObject::class.java)

        handleDistributionObject(distributionObject)
    }

    private fun handleDistributionObject(distributionObject: CCMPObject) {
        // Each of the four supported types sets up the same view and then calls its own track
        // method on the presenter. Any other type throws from onCreate.
        when (distributionObject.objectType) {
            ObjectType.DOCUMENT -> {
                initDistributionView(distributionObject)
                presenter.trackDocument()
            }
            ObjectType.FOLDER   -> {
                initDistributionView(distributionObject)
                presenter.trackFolder()
            }
            ObjectType.USER     -> {
                initDistributionView(distributionObject)
                presenter.trackUser()
            }
            ObjectType.GROUP    -> {
                initDistributionView(distributionObject)
                presenter.trackGroup()
            }
            else                -> throw Exception("Distribution for ${distributionObject.objectType} is not supported.")
        }
    }

    private fun initDistributionView(distributionObject: CCMPObject) {
        // The lambda calls super.onBackPressed directly because the overridden onBackPressed only
        // forwards to closeCallback, so calling it here would not leave the screen.
        distributionLayout.initWithData(distributionObject, gson) {
            super.onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.exit_to_right)
        }
        // The container is shown only after it has been given its data.
        distributionLayout.visibility = View.VISIBLE
    }

    /**
     * Back navigation is left to the layout rather than finishing here.
     */
    override fun onBackPressed() {
        distributionLayout.closeCallback()
    }
}
