/*
 * Schedules and cancels two background sync jobs, server bundles and user services, through the
 * injected job dispatcher, each set to run when a timestamp stored in Preferences falls due. Each
 * schedule method reads its timestamp and turns it into a delay in seconds. It passes that delay
 * and a fixed tag to buildJob, attaches the job service class and hands the job to the dispatcher.
 * The cancel methods look jobs up by the same tag strings, so a tag must stay identical in its
 * schedule and cancel methods.
 */
package com.cyderel.bullguardvpn.jobs

import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import org.koin.core.KoinComponent
import org.koin.core.inject

class SyncJobScheduler : KoinComponent {
    /**
     * Both dependencies come from Koin and are resolved lazily on first access.
     */
    private val preferences by inject<Preferences>()
    private val jobDispatcher by inject<FirebaseJobDispatcher>()

    /**
     * Schedule synchronization job according to specified sync timestamp.
     */
    fun scheduleServerBundlesSync() {
        val serverBundlesTimestamp = preferences.serverBundlesTimestamp

        // The delay is derived from the stored server bundles timestamp at the moment of
        // scheduling.
        val delayInSeconds = DateUtils.secondsUntil(serverBundlesTimestamp).toInt()

        // buildJob uses the delay as both start and end of the execution window, requires any
        // network, keeps the job across reboots and replaces a pending job with this tag, so
        // calling this again reschedules instead of duplicating.
        val serverBundlesSynchronizationJob = buildJob(delayInSeconds, "SERVER_BUNDLES_SYNCHRONIZATION_JOB")
            .setService(ServerBundlesSynchronizationJob::class.java)
            .build()

        jobDispatcher.schedule(serverBundlesSynchronizationJob)
    }

    /**
     * Schedule synchronization job according to specified sync timestamp.
     */
    fun scheduleUserServicesSync() {
        val userServicesTimestamp = preferences.userServicesTimestamp

        val delayInSeconds = DateUtils.secondsUntil(userServicesTimestamp).toInt()

        // This tag must match the one in cancelUserServicesSync, or cancelling will not find this
        // job.
        val serviceSynchronizationJob = buildJob(delayInSeconds, "USER_SERVICES_SYNCHRONIZATION_JOB")
            .setService(UserServicesSynchronizationJob::class.java)
            .build()

        jobDispatcher.schedule(serviceSynchronizationJob)
    }

    /**
     * Builder for a job
     */
    private fun buildJob(triggerInSeconds: Int, tag: String) = jobDispatcher
        .newJobBuilder()
        .setLifetime(Lifetime.FOREVER)
        .setReplaceCurrent(true)
        .setConstraints(Constraint.ON_ANY_NETWORK)
        .setTag(tag)
        .setTrigger(Trigger.executionWindow(triggerInSeconds, triggerInSeconds))

    /**
     * Cancel job
     */
    fun cancelUserServicesSync(): Int = jobDispatcher.cancel("USER_SERVICES_SYNCHRONIZATION_JOB")

    /**
     * cancel job
     */
    fun cancelServerBundlesSync() : Int = jobDispatcher.cancel("SERVER_BUNDLES_SYNCHRONIZATION_JOB")
}
