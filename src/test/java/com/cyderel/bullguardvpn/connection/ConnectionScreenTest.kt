package com.cyderel.bullguardvpn.connection

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.controller.AuthenticationController
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.inactive.ui.InactiveUserFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

/** The connection screen as a user works it, after a login through the app's own controller on the backend stand-in. */
class ConnectionScreenTest : AppTest() {

    private val koin get() = GlobalContext.get().koin
    private lateinit var activity: MainActivity

    /** Registers and logs in (with a VPN service until [expiry]), then opens the app. */
    private fun start(expiry: LocalDateTime) {
        koin.get<AuthenticationManager>().register("ann@example.com", "secret-pass1").blockingAwait()
        backend.giveService("ann@example.com", "VPN", expiry)
        koin.get<AuthenticationController>().login("ann@example.com", "secret-pass1").blockingAwait()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until("connection screen") { activity.findViewById<View>(R.id.connectionButton) != null }
    }

    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (check()) return
            assertTrue("no $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = listOfNotNull((view as? TextView)?.text?.toString()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun expiredAccountShowsInactiveStatusAndConnectOpensShop() {
        start(LocalDateTime.now().minusDays(1))
        val status = activity.supportFragmentManager.fragments.filterIsInstance<ConnectionFragment>().first()
            .childFragmentManager.findFragmentById(R.id.statusContainer)
        assertTrue(status is InactiveUserFragment)
        assertTrue(texts(status!!.requireView()).contains(activity.getString(R.string.inactive_user_subscription_has_expired_label)))
        activity.findViewById<View>(R.id.connectionButton).performClick()
        Thread.sleep(400) // the click stream is debounced by 300 ms
        until("shop") { activity.supportFragmentManager.findFragmentById(R.id.content) is ShopFragment }
    }
}
