package com.melrolio.android.melrolio.rxtext.util

import android.os.CountDownTimer
import io.reactivex.subjects.Subject

/**
 * Emits the millisUntilFinished onNext when the timer is ticked and -1 when the
 * timer is finished.
 */
class CountdownUpdateTimer
    constructor(
        millisInFuture: Long,
        countDownInterval: Long,
        private val timerUpdateSubject: Subject<Long>
    ) : CountDownTimer(millisInFuture, countDownInterval) {

    // -1 marks the end; ticks only carry non-negative remaining millis.
    override fun onFinish() =
        timerUpdateSubject.onNext(-1L)

    override fun onTick(millisUntilFinished: Long) =
        timerUpdateSubject.onNext(millisUntilFinished)
}
