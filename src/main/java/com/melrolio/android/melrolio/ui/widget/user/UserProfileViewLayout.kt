/*
 * Custom layout that shows a user's profile as title and value rows. setUserData fills the name,
 * contact and address fields in turn. Each field is hidden when its value is null or blank and
 * shown with that value otherwise. Because rows are switched back to VISIBLE, the same layout can
 * be filled again for another user without keeping rows hidden from the earlier one. The presenter
 * is resolved through Kodein from userProfilePresenterModule, which diModule passes to the
 * MvpLayout base.
 */
package com.melrolio.android.melrolio.ui.widget.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.util.bind as bindChildView
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.presenter.user.UserProfileContract
import com.melrolio.android.melrolio.presenter.user.userProfilePresenterModule
import com.melrolio.android.melrolio.useredit.UserDataView
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import org.kodein.di.DI
import org.kodein.di.instance

class UserProfileViewLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        MvpLayout<UserDataView, UserProfileContract>(context, attributeSet, defStyleAttr),
        UserDataView {

    /**
     * Each title view is paired with a value view so the setters below can hide or show a field as
     * one unit.
     */
    private val firstNameTitleTextView: TextView by bindChildView(R.id.first_name_title)
    private val firstNameTextView: TextView by bindChildView(R.id.first_name_value)

    private val middleNameTitleTextView: TextView by bindChildView(R.id.middle_name_title)
    private val middleNameTextView: TextView by bindChildView(R.id.middle_name_value)

    private val lastNameTitleTextView: TextView by bindChildView(R.id.last_name_title)
    private val lastNameTextView: TextView by bindChildView(R.id.last_name_value)

    private val emailTitleTextView: TextView by bindChildView(R.id.email_title)
    private val emailTextView: TextView by bindChildView(R.id.email_value)
    /**
     * This badge's visibility is set twice in setUserBasicInfo, and the emailIsValid check, which
     * runs second, decides its final state.
     */
    private val emailValidatedImageView: ImageView by bindChildView(R.id.email_validated)

    private val usernameTitleTextView: TextView by bindChildView(R.id.username_title)
    private val usernameTextView: TextView by bindChildView(R.id.username_value)

    private val jobTitleTitleTextView: TextView by bindChildView(R.id.job_title_title)
    private val jobTitleTextView: TextView by bindChildView(R.id.job_title_value)

    private val locationTitleTextView: TextView by bindChildView(R.id.location_title)
    private val locationTextView: TextView by bindChildView(R.id.location_value)

    private val addressTitleTextView: TextView by bindChildView(R.id.address_title)
    private val addressTextView: TextView by bindChildView(R.id.address_value)

    private val cityTitleTextView: TextView by bindChildView(R.id.city_title)
    private val cityTextView: TextView by bindChildView(R.id.city_value)

    private val stateTitleTextView: TextView by bindChildView(R.id.state_title)
    private val stateTextView: TextView by bindChildView(R.id.state_value)

    private val zipTitleTextView: TextView by bindChildView(R.id.zip_title)
    private val zipTextView: TextView by bindChildView(R.id.zip_value)

    private val extensionTitleTextView: TextView by bindChildView(R.id.extension_title)
    private val extensionTextView: TextView by bindChildView(R.id.extension_value)

    override val presenter: UserProfileContract by instance()

    /**
     * Applies the same hide-or-fill rule to location, address, city, state and zip. For example, a
     * user with a city but a blank state shows both city views and hides both state views.
     */
    private fun setUserAddress(user: User) {
        // isNullOrBlank counts null, empty and whitespace-only text as absent, so a location of "
        // " hides the row just as null does.
        if (user.location.isNullOrBlank()) {
            locationTextView.visibility = View.GONE
            locationTitleTextView.visibility = View.GONE
        } else {
            // VISIBLE is set explicitly because an earlier call for another user may have hidden
            // these views.
            locationTextView.visibility = View.VISIBLE
            locationTitleTextView.visibility = View.VISIBLE
            locationTextView.text = user.location
        }

        if (user.address.isNullOrBlank()) {
            addressTextView.visibility = View.GONE
            addressTitleTextView.visibility = View.GONE
        } else {
            addressTextView.visibility = View.VISIBLE
            addressTitleTextView.visibility = View.VISIBLE
            addressTextView.text = user.address
        }

        if (user.city.isNullOrBlank()) {
            cityTextView.visibility = View.GONE
            cityTitleTextView.visibility = View.GONE
        } else {
            cityTextView.visibility = View.VISIBLE
            cityTitleTextView.visibility = View.VISIBLE
            cityTextView.text = user.city
        }

        if (user.state.isNullOrBlank()) {
            stateTextView.visibility = View.GONE
            stateTitleTextView.visibility = View.GONE
        } else {
            stateTextView.visibility = View.VISIBLE
            stateTitleTextView.visibility = View.VISIBLE
            stateTextView.text = user.state
        }

        if (user.zipCode.isNullOrBlank()) {
            zipTextView.visibility = View.GONE
            zipTitleTextView.visibility = View.GONE
        } else {
            zipTextView.visibility = View.VISIBLE
            zipTitleTextView.visibility = View.VISIBLE
            zipTextView.text = user.zipCode
        }
    }

    /**
     * Covers email with its validation badge, username, job title and phone extension.
     */
    private fun setUserBasicInfo(user: User) {
        // A blank email hides its title, its value and the badge together.
        if (user.email.isNullOrBlank()) {
            emailTitleTextView.visibility = View.GONE
            emailTextView.visibility = View.GONE
            emailValidatedImageView.visibility = View.GONE
        } else {
            emailTitleTextView.visibility = View.VISIBLE
            emailTextView.visibility = View.VISIBLE
            emailValidatedImageView.visibility = View.VISIBLE
            emailTextView.text = user.email
        }
        // The comparison is with false, so a null flag counts the same as true and leaves the
        // badge visible.
        if (user.emailIsValid == false) {
            emailValidatedImageView.visibility = View.GONE
        } else {
            emailValidatedImageView.visibility = View.VISIBLE
        }

        // name is checked with isBlank rather than isNullOrBlank, so User.name is non-null here.
        if (user.name.isBlank()) {
            usernameTitleTextView.visibility = View.GONE
            usernameTextView.visibility = View.GONE
        } else {
            usernameTextView.text = user.name
        }

        if (user.jobTitle.isNullOrBlank()) {
            jobTitleTitleTextView.visibility = View.GONE
            jobTitleTextView.visibility = View.GONE
        } else {
            jobTitleTitleTextView.visibility = View.VISIBLE
            jobTitleTextView.visibility = View.VISIBLE
            jobTitleTextView.text = user.jobTitle
        }

        // The extension is kept as text, so it is shown as given, for example with leading zeros.
        if (user.phoneExtension.isNullOrBlank()) {
            extensionTextView.visibility = View.GONE
            extensionTitleTextView.visibility = View.GONE
        } else {
            extensionTextView.visibility = View.VISIBLE
            extensionTitleTextView.visibility = View.VISIBLE
            extensionTextView.text = user.phoneExtension
        }
    }

    /**
     * Fills given, middle and surname. Each is independent, so a user with only a surname shows
     * just the last-name row.
     */
    private fun setUserName(user: User) {
        if (user.givenName.isNullOrBlank()) {
            firstNameTitleTextView.visibility = View.GONE
            firstNameTextView.visibility = View.GONE
        } else {
            firstNameTitleTextView.visibility = View.VISIBLE
            firstNameTextView.visibility = View.VISIBLE
            firstNameTextView.text = user.givenName
        }

        if (user.middleName.isNullOrBlank()) {
            middleNameTitleTextView.visibility = View.GONE
            middleNameTextView.visibility = View.GONE
        } else {
            middleNameTitleTextView.visibility = View.VISIBLE
            middleNameTextView.visibility = View.VISIBLE
            middleNameTextView.text = user.middleName
        }

        if (user.surname.isNullOrBlank()) {
            lastNameTitleTextView.visibility = View.GONE
            lastNameTextView.visibility = View.GONE
        } else {
            lastNameTitleTextView.visibility = View.VISIBLE
            lastNameTextView.visibility = View.VISIBLE
            lastNameTextView.text = user.surname
        }
    }

    /**
     * The base MvpLayout reads this module to resolve the presenter declared above.
     */
    override val diModule: DI.Module get() = userProfilePresenterModule

    /**
     * Each helper writes a separate set of views, so the order of the three calls does not change
     * the result.
     */
    override fun setUserData(user: User) {
        setUserName(user)
        setUserBasicInfo(user)
        setUserAddress(user)
    }
}
