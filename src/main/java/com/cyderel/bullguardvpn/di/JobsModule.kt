package com.cyderel.bullguardvpn.di

import com.cyderel.bullguardvpn.jobs.AutoConnectScheduler
import com.cyderel.bullguardvpn.jobs.SyncJobScheduler
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// The job dispatcher and the schedulers of the synchronization and auto-connect jobs
val jobsModule = module {

    single { FirebaseJobDispatcher(androidContext()) }

    single { SyncJobScheduler() }

    single { AutoConnectScheduler() }
}
