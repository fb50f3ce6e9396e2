package com.melrolio.android.melrolio.ui.activities.login

/**
 * Marks the activities that belong to the sign-in flow (the login screen, the deep-link router and
 * the lockout screen): LoginActivityExemptionCheck lets them stay open without a valid session.
 */
interface LoginListener
