/*
 * Registers and cancels the recurring auto connect job through the injected FirebaseJobDispatcher,
 * with both calls keyed by the same tag string, so the two must stay identical.
 */
package com.cyderel.bullguardvpn.jobs

import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Scheduler of the [AutoConnectJob].
 */
class AutoConnectScheduler : KoinComponent {

    private val jobDispatcher: FirebaseJobDispatcher by inject()

    /**
     * Schedules the auto connection workflow.
     */
    fun scheduleAutoConnect() {

        // With replaceCurrent false, scheduling again while a job with this tag exists keeps the
        // existing one; the 5 to 5 second window and ON_ANY_NETWORK ask for runs about 5 seconds
        // out, only on a network.
        val autoConnectJob = jobDispatcher.newJobBuilder()
            .setRecurring(true)
            .setLifetime(Lifetime.FOREVER)
            .setReplaceCurrent(false)
            .setTag("AUTO CONNECT JOB")
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .setService(AutoConnectJob::class.java)
            .setTrigger(Trigger.executionWindow(5, 5))
            .build()

        jobDispatcher.schedule(autoConnectJob)
    }

    /**
     * Cancels the auto connection job.
     */
    fun cancelAutoConnection() = jobDispatcher.cancel("AUTO CONNECT JOB")
}
