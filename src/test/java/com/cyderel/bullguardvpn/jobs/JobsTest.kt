/*
 * Exercises the app's scheduled jobs (user-service sync, server-bundle sync and auto-connect) and
 * the sign-out handling, with an account logged in through the app. Jobs are run by hand:
 * `pending` finds a job's JobInfo, `run` creates its service and calls onStartJob, and `await`
 * idles the main looper with real sleeps until a condition holds. `autoConnectStartsVpn` drains
 * earlier started-service intents, runs the job to its end and reports whether the VPN service got
 * a profile. After each test the VPN is disconnected and no child process may remain.
 */
package com.cyderel.bullguardvpn.jobs

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.VpnService
import android.net.NetworkInfo
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.sync.DataSynchronizer
import com.cyderel.bullguardvpn.tokens.TokenDao
import com.cyderel.bullguardvpn.user.events.UserSignedOutEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.valtavo.network.general.entities.OpenVPNConnectionStatus
import com.valtavo.network.vpn.connection.OpenVPNManager
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowJobService
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import java.time.LocalDateTime

/** The background jobs as JobScheduler runs them, with a user logged in through the app against the backend stand-in. */
class JobsTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These getters re-read Koin and the scheduler on each access instead of holding instances.
     */
    private val koin get() = GlobalContext.get().koin
    private val scheduler get() = app.getSystemService(JobScheduler::class.java)
    private val preferences get() = koin.get<Preferences>()
    private val user get() = koin.get<UserRepository>()
    private val email = "jobs@mail.example"

    @After
    fun disconnect() {
        koin.get<OpenVPNManager>().disconnect()
        await("openvpn ended") { ProcessHandle.current().children().noneMatch { it.isAlive } }
    }

    /**
     * A paid account gets a service that lasts 30 days; an unpaid one passes no expiry.
     */
    private fun logIn(paid: Boolean) = logIn(email, "job-pass-1", if (paid) LocalDateTime.now().plusDays(30) else null)

    /**
     * Null when no job, or more than one, is pending for that service class.
     */
    private fun pending(job: Class<out JobService>): JobInfo? = scheduler.allPendingJobs.singleOrNull { it.service.className == job.name }

    /** Runs a pending job as JobScheduler does: creates its service and starts the job on the main thread. */
    private fun run(job: Class<out JobService>): ShadowJobService {
        val info = pending(job)!!
        val service = Robolectric.buildService(Class.forName(info.service.className).asSubclass(JobService::class.java)).create().get()
        // Only the job id from the JobInfo is filled in; every other parameter is null, zero or
        // false.
        service.onStartJob(JobParameters(null, null, info.id, null, null, null, 0, false, false, false, null, null, null))
        // The shadow exposes isJobFinished, which a test polls to see when the job has reported
        // that it is done.
        return shadowOf(service)
    }

    private fun await(what: String, done: () -> Boolean) {
        // 20 s real-time limit. Each pass runs the main looper's due tasks, then sleeps 50 ms for
        // background work.
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            assertTrue("no $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** A Wi-Fi network with the device's address 192.168.1.5/24. */
    private fun onWifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val lan = LinkProperties().apply { addLinkAddress(LinkAddress("192.168.1.5/24")) }
        connectivity.allNetworks.forEach { shadowOf(connectivity).setLinkProperties(it, lan) }
        // Makes a connected Wi-Fi network the active one, on top of the LAN address on every
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** Runs the auto-connect job to its end; true when it started the VPN service with a profile. */
    private fun autoConnectStartsVpn(): Boolean {
        // Drains intents from earlier starts so that only this run's intents are inspected.
        while (shadowOf(app).nextStartedService != null) Unit
        val job = run(AutoConnectJob::class.java)
        await("job end") { job.isJobFinished }
        // Stops at the first null; `any` can stop sooner on a match, leaving later intents for the
        // next drain.
        return generateSequence { shadowOf(app).nextStartedService }.any { it.hasExtra(app.packageName + ".profileUUID") }
    }

    @Test
    fun syncJobsBringChangedServicesAndCountriesAndRefreshTheConnectionScreen() {
        logIn(paid = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()  // onStart schedules the jobs
        // Since the login the account got a service, the countries changed and the stored expiry passed.
        backend.giveService(email, "VPN", LocalDateTime.now().plusDays(30))
        // Empties the countries and zeroes both sync timestamps, so the jobs have changes to bring
        // and no stored expiry holds them back.
        koin.get<CountryRepository>().syncCountries(emptyList())
        preferences.userServicesTimestamp = 0
        preferences.serverBundlesTimestamp = 0

        run(UserServicesSynchronizationJob::class.java)
        run(ServerBundlesSynchronizationJob::class.java)
        // The service sync must end the expiry, and the bundle sync must bring back the six
        // countries.
        await("synced") { !user.getUser().isAccountExpired() && koin.get<CountryRepository>().getCountries().size == 6 }
        val screen = main.get().supportFragmentManager.fragments.single { it is ConnectionFragment }
        await("status screen") { screen.childFragmentManager.findFragmentById(R.id.statusContainer) is ConnectionStatusFragment }
        main.pause().stop().destroy()  // its screens watch the engine's connection, which outlives the test
    }

    @Test
    fun autoConnectJobConnectsOnWifiOnce() {
        ShadowVpnService.setPrepareResult(null)
        preferences.isAutoConnectWifi = true
        logIn(paid = true)
        await("auto-connect job") { pending(AutoConnectJob::class.java) != null }
        // Network type ANY lets the job run on any network, so the checks on which network is
        // active happen inside the job.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, pending(AutoConnectJob::class.java)!!.networkType)
        onWifi()
        val vpn = koin.get<OpenVPNManager>()
        ShadowLooper.idleMainLooper()

        assertTrue(autoConnectStartsVpn())
        await("connected") { vpn.currentConnection!!.connectionStatus == OpenVPNConnectionStatus.CONNECTED }
        // A second run while connected must not start the VPN again.
        assertFalse(autoConnectStartsVpn())
    }

    @Test
    fun signOutDisconnectsDeletesUserAndTokensAndCancelsJobs() {
        ShadowVpnService.setPrepareResult(null)
        preferences.isAutoConnectWifi = true
        logIn(paid = true)
        // Also schedules both sync jobs, so the sign-out must cancel all three.
        koin.get<SyncJobScheduler>().scheduleUserServicesSync()
        koin.get<SyncJobScheduler>().scheduleServerBundlesSync()
        await("auto-connect job") { pending(AutoConnectJob::class.java) != null }
        onWifi()
        val vpn = koin.get<OpenVPNManager>()
        ShadowLooper.idleMainLooper()
        assertTrue(autoConnectStartsVpn())
        await("connected") { vpn.currentConnection!!.connectionStatus == OpenVPNConnectionStatus.CONNECTED }

        koin.get<EventBus>().post(UserSignedOutEvent())
        // Sign-out must leave no pending job and no stored user, delete the tokens, disconnect and
        // end the VPN process.
        await("signed out") { scheduler.allPendingJobs.isEmpty() && !user.hasUser() }
        assertNull(koin.get<TokenDao>().getToken())
        await("disconnected") { vpn.currentConnection!!.connectionStatus == OpenVPNConnectionStatus.NOT_CONNECTED }
        await("openvpn ended") { ProcessHandle.current().children().noneMatch { it.isAlive } }
    }

    @Test
    fun autoConnectNeedsThePreferenceOfTheNetworkAPaidAccountAndNoConnection() {
        ShadowVpnService.setPrepareResult(null)
        preferences.isAutoConnectCellular = true
        logIn(paid = true)
        koin.get<AutoConnectScheduler>().scheduleAutoConnect()
        onWifi()
        koin.get<OpenVPNManager>()
        ShadowLooper.idleMainLooper()
        assertFalse(autoConnectStartsVpn())  // on Wi-Fi with only the cellular preference on

        preferences.isAutoConnectWifi = true
        ShadowVpnService.setPrepareResult(Intent(VpnService.SERVICE_INTERFACE))  // no VPN consent
        assertFalse(autoConnectStartsVpn())

        ShadowVpnService.setPrepareResult(null)
        // Empty services make the account unpaid, while consent and the Wi-Fi preference stay in
        // place.
        user.setServices(emptyList())
        assertFalse(autoConnectStartsVpn())  // unpaid
    }

    @Test
    fun nextSyncFollowsTheStoredExpiry() {
        logIn(paid = false)
        val sync = koin.get<SyncJobScheduler>()
        sync.scheduleUserServicesSync()
        sync.scheduleServerBundlesSync()
        // The backend's Expires headers: services an hour ahead, server bundles a day ahead.
        assertTrue(pending(UserServicesSynchronizationJob::class.java)!!.minLatencyMillis / 1000 in 3598L..3600L)
        assertTrue(pending(ServerBundlesSynchronizationJob::class.java)!!.minLatencyMillis / 1000 in 86398L..86400L)

        // Before the stored expiry only a forced sync asks the backend again.
        backend.giveService(email, "VPN", LocalDateTime.now().plusDays(30))
        // Unforced, the sync leaves the user expired despite the new service; forced, it brings
        // the service in.
        koin.get<DataSynchronizer>().syncUserServices(false).blockingAwait()
        assertTrue(user.getUser().isAccountExpired())
        koin.get<DataSynchronizer>().syncUserServices(true).blockingAwait()
        assertFalse(user.getUser().isAccountExpired())

        // With the stored timestamp one second in the past, the next services sync is expected 10
        // 000 ms out.
        preferences.userServicesTimestamp = System.currentTimeMillis() - 1000
        sync.scheduleUserServicesSync()
        assertEquals(10_000L, pending(UserServicesSynchronizationJob::class.java)!!.minLatencyMillis)
    }
}
