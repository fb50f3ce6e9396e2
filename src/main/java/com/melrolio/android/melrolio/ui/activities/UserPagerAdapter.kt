/*
 * ViewPager2 adapter with two fixed pages. Position 0 is EditUserInformationFragment and position
 * 1 is EditUserContactFragment. Each page gets its own Bundle with "is_admin" set from the
 * constructor flag. FragmentStateAdapter manages the fragments' state against the given manager
 * and lifecycle.
 */
package com.melrolio.android.melrolio.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.melrolio.android.melrolio.ui.edituser.EditUserContactFragment
import com.melrolio.android.melrolio.ui.edituser.EditUserInformationFragment

class UserPagerAdapter : FragmentStateAdapter {
  
    private val isAdmin: Boolean
  
    constructor(fragmentManager: FragmentManager, lifeCycle: Lifecycle, isAdmin: Boolean): super(fragmentManager, lifeCycle) {
        this.isAdmin = isAdmin
    }
  
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                EditUserInformationFragment().also {
                    it.arguments = adminArguments()
                }
            }
            1 -> {
                EditUserContactFragment().also {
                    it.arguments = adminArguments()
                }
            }
            else -> {
                // ViewPager2 only asks for positions below getItemCount, so reaching this means
                // the count and the branches do not match.
                throw IllegalStateException("Incorrect ViewPager reference.")
            }
        }
    }
  
    /**
     * Must equal the number of position branches in createFragment.
     */
    override fun getItemCount(): Int { return 2 }
  
    /**
     * Builds a new Bundle on each call so the two fragments never share one arguments object.
     */
    private fun adminArguments() = Bundle().apply { putBoolean("is_admin",  isAdmin) }
}
