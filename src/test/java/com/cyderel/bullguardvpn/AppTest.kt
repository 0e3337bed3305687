package com.cyderel.bullguardvpn

import bridavex.com.clientapisdk.general.entities.Configuration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/**
 * Base of the app's tests: the backend stand-in on a free loopback port with the app's Configuration pointed at it;
 * after each test Koin is stopped and the default EventBus dropped, since both outlive a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        loadKoinModules(module(override = true) {
            single { Configuration(backend.authUrl(), backend.apiUrl(), "test-identity") }
        })
    }

    @After
    fun stopApp() {
        stopKoin()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        backend.stop()
    }
}
