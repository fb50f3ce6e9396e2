/*
 * Mutable holder for one test session: its test, submission, countdown timer, start time and
 * finished flag, all unset at first.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.rxtext.util.CountdownUpdateTimer

class TestSessionState {
    var test: Test? = null
    var submission: Submission? = null
    var status: CountdownUpdateTimer? = null
    var startTime: Long? = null
    var finished = false
}
