// Stand-in for Firebase JobDispatcher's job services (not served by any registry), run by Android's
// JobScheduler: JobService passes the platform calls on to onStartJob/onStopJob; SimpleJobService runs
// onRunJob off the main thread and finishes the job (result 1 = retry).
package com.firebase.jobdispatcher

class JobParameters internal constructor(internal val params: android.app.job.JobParameters)

abstract class JobService : android.app.job.JobService() {

    abstract fun onStartJob(job: JobParameters?): Boolean

    abstract fun onStopJob(job: JobParameters?): Boolean

    final override fun onStartJob(params: android.app.job.JobParameters): Boolean = onStartJob(JobParameters(params))

    final override fun onStopJob(params: android.app.job.JobParameters): Boolean = onStopJob(JobParameters(params))
}

abstract class SimpleJobService : JobService() {

    abstract fun onRunJob(job: JobParameters?): Int

    override fun onStartJob(job: JobParameters?): Boolean {
        Thread { jobFinished(job!!.params, onRunJob(job) == 1) }.start()
        return true
    }

    override fun onStopJob(job: JobParameters?): Boolean = false
}
