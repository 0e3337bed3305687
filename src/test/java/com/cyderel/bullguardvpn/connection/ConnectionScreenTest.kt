/*
 * Works the connection screen end to end with a logged-in account: quick connect, a picked
 * country, a favourite, disconnecting, cancelling, the expired-account status and the selection
 * sheet. `start` logs in, grants VPN consent, gives every network a LAN address and builds the
 * activity; it must run first, since the helpers read `activity`. `until` idles the main looper in
 * 50 ms slices with real sleeps between them, so background connection work can progress. After
 * each test, `disconnect` stops the VPN and waits until no child process is alive.
 */
package com.cyderel.bullguardvpn.connection

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.favorites.FavoritesFragment
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.inactive.ui.InactiveUserFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valtavo.network.vpn.connection.OpenVPNManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

/** The connection screen as a user works it: a logged-in account, the engine and the openvpn stand-in. */
class ConnectionScreenTest : AppTest() {

    private val koin get() = GlobalContext.get().koin
    private lateinit var activity: MainActivity

    /** Registers and logs in through the app's own controller (paid until [expiry] if given), then opens the app. */
    private fun start(expiry: LocalDateTime? = LocalDateTime.now().plusDays(30)) {
        logIn("ann@example.com", "secret-pass1", expiry)
        ShadowVpnService.setPrepareResult(null) // VPN consent given earlier (Robolectric's default is none)
        // the device's own network, which stays outside the tunnel (as in the engine's tests)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val lan = LinkProperties().apply { addLinkAddress(LinkAddress("192.168.1.5/24")) }
        connectivity.allNetworks.forEach { shadowOf(connectivity).setLinkProperties(it, lan) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A Germany row in the country list marks the connection screen as loaded.
        until("connection screen") { countryRow("Germany") != null }
    }

    @After
    fun disconnect() {
        koin.get<OpenVPNManager>().disconnect()
        // ProcessHandle lists the test JVM's own child processes. Waiting until none is alive
        // keeps a VPN process from one test running into the next.
        until("openvpn stopped") { ProcessHandle.current().children().noneMatch { it.isAlive } }
    }

    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (true) {
            // The looper is idled before each check, so even a condition that already holds costs
            // one 50 ms slice. After 30 s of real time the assertion fails with "no <what>".
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (check()) return
            assertTrue("no $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * Reads the ConnectionViewModel that Koin holds for this activity, the one the screen itself
     * observes.
     */
    private fun MainActivity.viewModelConnection() = getViewModel<ConnectionViewModel>().connection.value

    private fun connectionFragment() = activity.supportFragmentManager.fragments.filterIsInstance<ConnectionFragment>().first()
    private fun sheetChild(): Fragment? = connectionFragment().childFragmentManager.findFragmentById(R.id.bottomSheetContent)
    private fun statusChild(): Fragment? = connectionFragment().childFragmentManager.findFragmentById(R.id.statusContainer)
    private fun view(id: Int): View = activity.findViewById(id)

    /**
     * Depth-first list of every TextView text under the view, whatever its visibility.
     */
    private fun texts(view: View): List<String> = listOfNotNull((view as? TextView)?.text?.toString()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Searches only the rows the RecyclerView currently holds as children. A row scrolled out of
     * view gives null, as does a missing list.
     */
    private fun row(recycler: Int, name: String): View? = activity.findViewById<RecyclerView>(recycler)?.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { name in texts(it) }
    }
    private fun countryRow(name: String) = row(R.id.countriesRecycler, name)

    private fun click(view: View) {
        view.performClick()
        Thread.sleep(400) // the click streams are debounced by 300 ms
    }

    /**
     * The state views fade in and out rather than change visibility, so full alpha means a state
     * is on screen.
     */
    private fun shown(id: Int) = view(id).alpha == 1f

    private fun awaitConnected(country: String, serverIp: String) {
        until("connected to $country") { shown(R.id.connectedState) }
        val server = activity.viewModelConnection()!!.server!!
        assertEquals(serverIp, server.serverIP)
        until("IP from insights") { "IP: 127.0.0.1" in texts(view(R.id.connectedState)) }
        assertTrue(texts(view(R.id.connectedState)).contains(country))
        assertTrue(view(R.id.countryFlag).let { (it as android.widget.ImageView).drawable != null })
    }

    @Test
    fun quickConnectAsksConsentThenConnectsNearestServer() {
        start()
        // A non-null prepare result means consent is still needed, so the tap must first show the
        // app's permission dialog.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        click(view(R.id.connectionButton))
        until("permission dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.continueButton).performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Reset before RESULT_OK is delivered, so any later consent check finds consent given.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        until("connecting") { shown(R.id.connectingState) }
        assertTrue(texts(view(R.id.connectingState)).contains("Connecting to Sweden"))
        awaitConnected("Sweden", "127.0.0.8")
        assertEquals(activity.getString(R.string.Disconnect), (view(R.id.connectionButton) as TextView).text)
        // a tap on the VPN notification brings the app up
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The notification's PendingIntent must be immutable, and its saved intent must resolve to
        // MainActivity.
        assertTrue(notification.contentIntent.isImmutable)
        assertEquals(MainActivity::class.java.name, activity.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
    }

    @Test
    fun disconnectWhileConnectedAndCancelWhileConnecting() {
        start()
        click(view(R.id.connectionButton))
        awaitConnected("Sweden", "127.0.0.8")
        click(view(R.id.connectionButton))
        until("disconnected") { shown(R.id.inactiveState) }
        assertFalse(activity.viewModelConnection()!!.isActive)

        // No debounce wait here; the connecting state is polled at once, so the Cancel label is
        // read before the connection completes.
        view(R.id.connectionButton).performClick()
        until("connecting") { activity.viewModelConnection()!!.isConnecting }
        assertEquals(activity.getString(R.string.Cancel), (view(R.id.connectionButton) as TextView).text)
        click(view(R.id.connectionButton))
        until("cancelled") { shown(R.id.inactiveState) && !activity.viewModelConnection()!!.isActive }
        // Cancelling must also end the child VPN process, not only reset the screen.
        until("openvpn stopped") { ProcessHandle.current().children().noneMatch { it.isAlive } }
    }

    @Test
    fun pickedCountryConnects() {
        start()
        click(countryRow("Germany")!!)
        awaitConnected("Germany", "127.0.0.2")
    }

    @Test
    fun starredCountriesAreFavoritesAndConnect() {
        start()
        // The second child of the country list's parent is the control that opens the favourites
        // view.
        click(activity.findViewById<View>(R.id.countriesRecycler).let { (it.parent as ViewGroup).getChildAt(1) })
        until("favourites") { sheetChild() is FavoritesFragment }
        until("first-run hint over") { !koin.get<Preferences>().shouldAnimateSelectionSheet }
        // The favourites view's second child is visible while nothing is starred, and gone once
        // France is.
        assertEquals(View.VISIBLE, (sheetChild()!!.requireView() as ViewGroup).getChildAt(1).visibility)
        activity.onBackPressed()
        until("countries") { countryRow("France") != null }
        countryRow("France")!!.findViewById<View>(R.id.favoriteAnimation).performClick()
        until("France a favourite") { koin.get<CountryRepository>().getCountryByName("France")!!.isFavorite }
        click(activity.findViewById<View>(R.id.countriesRecycler).let { (it.parent as ViewGroup).getChildAt(1) })
        until("France listed") { row(R.id.favoritesRecycler, "France") != null }
        assertEquals(View.GONE, (sheetChild()!!.requireView() as ViewGroup).getChildAt(1).visibility)
        click(row(R.id.favoritesRecycler, "France")!!)
        awaitConnected("France", "127.0.0.3")
    }

    @Test
    fun expiredAccountShowsInactiveStatusAndConnectOpensShop() {
        // With the expiry a day in the past, the status area shows the inactive fragment, and
        // connect opens the shop.
        start(LocalDateTime.now().minusDays(1))
        assertTrue(statusChild() is InactiveUserFragment)
        assertTrue(texts(statusChild()!!.requireView()).contains(activity.getString(R.string.inactive_user_subscription_has_expired_label)))
        click(view(R.id.connectionButton))
        until("shop") { activity.supportFragmentManager.findFragmentById(R.id.content) is ShopFragment }
    }

    @Test
    fun sheetHintOnFirstRunAndBackCollapsesSheetOrClosesFavorites() {
        start()
        val sheet = connectionFragment().bottomSheetBehavior!!
        // On first run the sheet half-expands and collapses again, and the preference is then
        // cleared so the hint plays only once.
        until("hint half-expands the sheet") { sheet.state == BottomSheetBehavior.STATE_HALF_EXPANDED }
        until("hint collapses it") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(koin.get<Preferences>().shouldAnimateSelectionSheet)
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        until("expanded") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // Back with the sheet expanded only collapses it. Back on favourites returns to the
        // countries. In neither case may the activity finish.
        activity.onBackPressed()
        until("collapsed") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        click(activity.findViewById<View>(R.id.countriesRecycler).let { (it.parent as ViewGroup).getChildAt(1) })
        until("favourites") { sheetChild() is FavoritesFragment }
        activity.onBackPressed()
        until("countries again") { sheetChild() !is FavoritesFragment }
        assertFalse(activity.isFinishing)
    }
}
