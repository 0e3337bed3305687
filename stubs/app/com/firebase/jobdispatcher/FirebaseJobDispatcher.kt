// Stand-in for Firebase JobDispatcher (not served by any registry): schedules and cancels jobs by tag
// through Android's JobScheduler (the job id is the tag's hash). Results: 0 = success, as the library's.
package com.firebase.jobdispatcher

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

class FirebaseJobDispatcher(private val context: Context) {

    private val scheduler: JobScheduler
        get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    fun newJobBuilder() = Job.Builder()

    fun schedule(job: Job): Int {
        val id = job.tag.hashCode()
        // Without replace, a job already pending under the tag is kept.
        if (!job.replaceCurrent && scheduler.allPendingJobs.any { it.id == id }) {
            return 0
        }
        val info = JobInfo.Builder(id, ComponentName(context, job.service!!))
            .setPersisted(job.lifetime == Lifetime.FOREVER)
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L)
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L)
                .setOverrideDeadline(job.trigger.windowEnd * 1000L)
        }
        if (Constraint.ON_ANY_NETWORK in job.constraints) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }
        return if (scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS) 0 else 1
    }

    fun cancel(tag: String): Int {
        scheduler.cancel(tag.hashCode())
        return 0
    }
}
