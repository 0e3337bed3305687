package com.cyderel.bullguardvpn

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager
import bridavex.com.clientapisdk.general.entities.Configuration
import com.cyderel.bullguardvpn.authentication.controller.AuthenticationController
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.BackendServer
import java.time.LocalDateTime

/**
 * Base of the app's tests: the backend stand-in on a free loopback port with the app's Configuration pointed at it;
 * after each test the activities it opened are destroyed, Koin is stopped and the default EventBus dropped, since
 * all of them outlive a test in Robolectric's sandbox (and the engine's connection stream would reach old screens).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: BackendServer
    private val activities = mutableListOf<Activity>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { activities += activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        // Robolectric starts none of the manifest's providers, as a device does; Picasso.get() takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        loadKoinModules(module(override = true) {
            single { Configuration(backend.authUrl(), backend.apiUrl(), "test-identity") }
        })
    }

    /** Registers [email] with the backend, gives it a VPN service until [paidUntil] (null: unpaid) and logs in through the app's controller. */
    fun logIn(email: String, password: String, paidUntil: LocalDateTime?) {
        val koin = GlobalContext.get().koin
        koin.get<AuthenticationManager>().register(email, password).blockingAwait()
        paidUntil?.let { backend.giveService(email, "VPN", it) }
        koin.get<AuthenticationController>().login(email, password).blockingAwait()
    }

    @After
    fun stopApp() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        activities.filterNot { it.isDestroyed }.forEach {
            instrumentation.callActivityOnPause(it)
            instrumentation.callActivityOnStop(it)
            instrumentation.callActivityOnDestroy(it)
        }
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker)
        stopKoin()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        backend.stop()
    }
}
