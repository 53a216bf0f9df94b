package com.lansabex.brity.drive.session

/**
 * The session's respite time: every user interaction gives the session [RESPITE_MILLIS] more;
 * sign-out stops the timer and sets what remains to 0.
 */
class SessionTimer private constructor() {

    var isStopped = false

    val respiteTimer = RespiteTimer()

    fun updateRespiteTime() {
        if (!isStopped) {
            respiteTimer.setRemainingTime(RESPITE_MILLIS)
        }
    }

    class RespiteTimer {
        private var deadline = 0L

        fun setRemainingTime(millis: Long) {
            deadline = System.currentTimeMillis() + millis
        }

        fun getRemainingTime(): Long = maxOf(0L, deadline - System.currentTimeMillis())
    }

    companion object {
        /** 30 minutes, the same idle limit as the passcode lock. */
        const val RESPITE_MILLIS = 30 * 60 * 1000L

        val instance: SessionTimer by lazy { SessionTimer() }
    }
}
