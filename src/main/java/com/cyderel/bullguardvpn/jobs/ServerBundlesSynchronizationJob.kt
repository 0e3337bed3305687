/*
 * Runs the country synchronization of DataSynchronizer as a background job, keeping its
 * subscription so a stop request from the dispatcher can dispose it.
 */
package com.cyderel.bullguardvpn.jobs

import com.cyderel.bullguardvpn.general.sync.DataSynchronizer
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import io.reactivex.disposables.Disposables
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Job which is responsible for the server bundle synchronization.
 */
class ServerBundlesSynchronizationJob : JobService(), KoinComponent {

    private val synchronizer: DataSynchronizer by inject()

    /**
     * Starts as already disposed, so a stop before any start disposes nothing.
     */
    private var disposable = Disposables.disposed()

    override fun onStopJob(job: JobParameters?): Boolean {
        disposable.dispose()
        return false
    }

    /**
     * Errors are turned into completion, and false reports no pending work even though the
     * subscription may still be running.
     */
    override fun onStartJob(job: JobParameters?): Boolean {
        disposable = synchronizer.syncCountries()
            .onErrorComplete()
            .subscribe()

        return false
    }
}
