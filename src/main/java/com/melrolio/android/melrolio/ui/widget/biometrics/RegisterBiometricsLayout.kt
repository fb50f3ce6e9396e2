/*
 * A custom view that inflates the biometric registration screen, sends opt-in and opt-out button
 * taps to its presenter, and shows a description matching the current RegistrationType. The
 * presenter is injected through Kodein, and diModule supplies its binding. The registration type
 * is kept in a field so that it can be saved in a Bundle together with the superclass state and
 * read back after recreation.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import org.kodein.di.DI
import org.kodein.di.instance

class RegisterBiometricsLayout @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        MvpLayout<RegisterBiometricsView, RegisterBiometricsPresenter>(context, attributeSet, defStyleAttr), RegisterBiometricsView {

    private val descriptionView: TextView by bindView(R.id.login_register_biometrics_description)
    private val optInButton: Button by bindView(R.id.login_register_biometrics_opt_in)
    private val optOutButton: Button by bindView(R.id.login_register_biometrics_opt_out)

    /**
     * Stays Auth until setRegistrationType is called or a saved state is restored.
     */
    private var registrationType: RegistrationType = RegistrationType.Auth

    override val diModule: DI.Module
        get() = RegisterBiometricsModule.module

    override val presenter: RegisterBiometricsPresenter by instance()

    init {
        // The view inflates into itself with attachToRoot true. The click listeners below reach
        // the buttons, so this must run first.
        LayoutInflater.from(context).inflate(R.layout.view_merge_register_biometrics, this, true)

        optInButton.setOnClickListener {
            presenter.onAction(BiometricsOptAction.OptIn)
        }

        optOutButton.setOnClickListener {
            presenter.onAction(BiometricsOptAction.OptOut)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a Bundle did not come from onSaveInstanceState. It is dropped whole,
        // and the superclass state is skipped with it.
        if (state !is Bundle) {
            return
        }

        super.onRestoreInstanceState(state.getParcelable(SUPER_STATE_KEY))
         // Only the field is restored here. The description text is not set again.
         registrationType = state.getEnum(REGISTRATION_TYPE_KEY, RegistrationType.values())
    }

    override fun onSaveInstanceState(): Parcelable {
        // The superclass state is nested under its own key, so both states share one Parcelable.
        return Bundle().also{
            it.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState())
            it.putEnum(REGISTRATION_TYPE_KEY, registrationType)
        }
    }

    override fun setRegistrationType(registrationType: RegistrationType) {
        this.registrationType = registrationType

        // This when is used as an expression, so it must cover every enum value. A new
        // RegistrationType needs a case here.
        descriptionView.setText(
            when(registrationType) {
                RegistrationType.Auth -> R.string.biometric_enable_txt_use_biometric_for_login
                RegistrationType.AuthAndSign -> R.string.biometric_enable_txt_use_biometric_for_login_and_sign
                RegistrationType.Sign -> R.string.biometric_enable_txt_use_biometric_for_sign
            })
    }

    companion object {
        /**
         * The keys take this name as a prefix, for example "RegisterBiometricsLayout.EXTRA_SUPER".
         */
        private val TAG = RegisterBiometricsLayout::class.simpleName
        private val SUPER_STATE_KEY = "$TAG.EXTRA_SUPER"
        private val REGISTRATION_TYPE_KEY = "$TAG.EXTRA_REGISTRATION_TYPE"
    }

}
