package com.cyderel.bullguardvpn.jobs

import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.Trigger
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SyncJobScheduler : KoinComponent {
    private val preferences by inject<Preferences>()
    private val jobDispatcher by inject<FirebaseJobDispatcher>()

    /**
     * Schedule synchronization job according to specified sync timestamp.
     */
    fun scheduleServerBundlesSync() {
        val serverBundlesTimestamp = preferences.getServerBundlesTimestamp()

        // The Long result is cut to Int, so a delay past Int range wraps. buildJob uses this value
        // as both start and end of the execution window, so the job targets one moment.
        val delayInSeconds = DateUtils.secondsUntil(serverBundlesTimestamp).toInt()

        // This tag must match the one in cancelServerBundlesSync, or cancelling will not find this
        // job.
        val serverBundlesSynchronizationJob = buildJob(delayInSeconds, "SERVER_BUNDLES_SYNCHRONIZATION_JOB")
            .a(ServerBundlesSynchronizationJob::class.java)
            .j()

        jobDispatcher.a(serverBundlesSynchronizationJob)
    }

    /**
     * Schedule synchronization job according to specified sync timestamp.
     */
    fun scheduleUserServicesSync() {
        val userServicesTimestamp = preferences.getUserServicesTimestamp()

        val delayInSeconds = DateUtils.secondsUntil(userServicesTimestamp).toInt()

        // This tag must match the one in cancelUserServicesSync so that the job can be cancelled.
        val serviceSynchronizationJob = buildJob(delayInSeconds, "USER_SERVICES_SYNCHRONIZATION_JOB")
            .a(UserServicesSynchronizationJob::class.java)
            .j()

        jobDispatcher.a(serviceSynchronizationJob)
    }

    /**
     * Builder for a job
     */
    private fun buildJob(triggerInSeconds: Int, tag: String) = jobDispatcher
        .newJobBuilder()
        .a(2)
        .a(true)
        .a(*intArrayOf(2))
        .a(tag)
        .a(Trigger.executionWindow(triggerInSeconds, triggerInSeconds))

    /**
     * Cancel job
     */
    fun cancelUserServicesSync(): Int = jobDispatcher.cancel("USER_SERVICES_SYNCHRONIZATION_JOB")

    /**
     * cancel job
     */
    fun cancelServerBundlesSync() : Int = jobDispatcher.cancel("SERVER_BUNDLES_SYNCHRONIZATION_JOB")
}
