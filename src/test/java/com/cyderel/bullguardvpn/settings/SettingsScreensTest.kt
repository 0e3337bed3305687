/*
 * Drives MainActivity under Robolectric as a user would. Each test either logs in through logIn or
 * stays logged out, then launches the activity and opens Settings by tapping its label. From there
 * it taps texts or switches, using find and click to locate visible views by text or content
 * description. waitUntil drains the main looper over and over until a condition holds, which
 * covers work that finishes off the main thread. Results are checked in the Koin-provided
 * Preferences and UserRepository, in pending JobScheduler jobs, in the intents started, and in
 * dialogs, while the backend object grants services, invalidates tokens and fails requests.
 */
package com.cyderel.bullguardvpn.settings

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.fragments.AuthenticationFragment
import com.cyderel.bullguardvpn.authentication.login.fragments.LoginFragment
import com.cyderel.bullguardvpn.authentication.signup.SignUpFragment
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment
import com.cyderel.bullguardvpn.databinding.SettingsEntriesContainerBindingImpl
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.inactive.ui.InactiveUserFragment
import com.cyderel.bullguardvpn.settings.fragments.ActivityLogFragment
import com.cyderel.bullguardvpn.settings.fragments.AutoConnectCountryPickerFragment
import com.cyderel.bullguardvpn.settings.fragments.AutoConnectSetupFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.slf4j.LoggerFactory
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.util.ContextInitializer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The settings-area screens as a user reaches them, with a user logged in through the app's own controller. */
class SettingsScreensTest : AppTest(), KoinComponent {
    private val email = "user@example.org"
    /**
     * This getter is evaluated on every access, so it always returns the application of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Registers the account, gives it a VPN service ending at [expiry] (none: unpaid) and logs in. */
    private fun logIn(expiry: LocalDateTime?) = logIn(email, "password1", expiry)

    /**
     * Runs the tasks queued on the main looper, so that UI work posted by clicks and observers
     * takes effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 20 seconds. Before each check it runs idle(), so results posted
     * back from background threads reach the views first. The assertion fails the test once the
     * deadline has passed.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (idle().let { !condition() }) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The extra idle lets fragments
     * and observers posted during startup settle.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The fragment currently in the main content container, or null when the container is empty.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.content)

    private fun MainActivity.openSettings(): SettingsEntriesContainerBindingImpl {
        click("Settings")
        // The root of the settings screen holds the scroll container as its second child. That
        // container's first child is the data-bound entries layout, and its binding gives typed
        // access to the switches and texts. This lookup relies on the idle() inside click, which
        // puts the settings fragment in place first.
        val scroll = (shown()!!.requireView() as ViewGroup).getChildAt(1) as ViewGroup
        return DataBindingUtil.getBinding<SettingsEntriesContainerBindingImpl>(scroll.getChildAt(0))!!
    }

    /**
     * A depth-first search for the first visible view whose text or content description equals the
     * given string. isShown also excludes views whose parents are hidden. Returns null when
     * nothing matches.
     */
    private fun find(view: View, text: String): View? =
        if (view.isShown && ((view as? TextView)?.text?.toString() == text || view.contentDescription == text)) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { find(group.getChildAt(it), text) }.firstOrNull() }

    /** A tap on the text: the click lands on the first clickable view holding it. */
    private fun MainActivity.click(text: String) {
        // Climbs the parents until one is clickable, because the matching text often sits in a
        // plain TextView inside a clickable row.
        var view = find(window.decorView, text)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /**
     * True when the scheduler holds a pending job whose id is the hash code of the string AUTO
     * CONNECT JOB.
     */
    private fun autoConnectScheduled() =
        app.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.id == "AUTO CONNECT JOB".hashCode() }

    /**
     * Takes the next recorded activity start off the shadow application's queue, so successive
     * calls return successive starts.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun settingsSwitchesStorePreferencesAndScheduleAutoConnect() {
        // The subscription ends 30 days after today's midnight, so the account stays active for
        // the whole test.
        val expiry = LocalDate.now().plusDays(30)
        logIn(expiry.atStartOfDay())
        // A null prepare result means VPN consent is already granted, so switching auto connect on
        // needs no consent prompt.
        ShadowVpnService.setPrepareResult(null)
        val preferences = get<Preferences>()
        val settings = launch().openSettings()
        // Locale.US fixes the short month name whatever the machine's locale is, and the result
        // must match the subscription line exactly.
        val date = expiry.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US))
        waitUntil { settings.subscriptionText.text.toString() == "Valid until $date" }
        assertTrue(settings.wifiAutoConnectSwitch.isEnabled)

        // Each click toggles the switch. idle() runs before the checks so the preference and the
        // job are updated by then.
        settings.wifiAutoConnectSwitch.performClick()
        idle()
        assertTrue(preferences.isAutoConnectWifi)
        assertTrue(autoConnectScheduled())
        settings.wifiAutoConnectSwitch.performClick()
        idle()
        assertFalse(preferences.isAutoConnectWifi)
        assertFalse(autoConnectScheduled())
        // No idle() follows this click, so the TCP preference is expected to be stored by the
        // click itself.
        settings.tcpSwitch.performClick()
        assertTrue(preferences.isTCPEnabled)

        // Without VPN consent the app asks first; once the user consents the switch turns on, and its binding hands the
        // new state back to the view model, which then (consent given) schedules the job.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        settings.cellularAutoConnectSwitch.performClick()
        idle()
        assertFalse(preferences.isAutoConnectCellular)
        // Continuing in the dialog starts the system consent activity for a result. The prepare
        // result goes back to null before that result is delivered, so the returning path sees
        // consent as granted.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.continueButton).performClick()
        // The binding's root context is the activity that started the consent request, so its
        // shadow holds that request.
        val activity = settings.root.context as Activity
        val request = shadowOf(activity).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(preferences.isAutoConnectCellular)
        assertTrue(settings.cellularAutoConnectSwitch.isChecked)
        assertTrue(autoConnectScheduled())
        // Wi-Fi on and off again: the job stays for the cellular network.
        settings.wifiAutoConnectSwitch.performClick()
        settings.wifiAutoConnectSwitch.performClick()
        idle()
        assertTrue(autoConnectScheduled())
        // With the VPN consent gone to another app, turning the switch off still turns auto connect off.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        settings.cellularAutoConnectSwitch.performClick()
        idle()
        assertFalse(preferences.isAutoConnectCellular)
        assertFalse(autoConnectScheduled())
    }

    @Test
    fun expiredAccountDisablesSwitches() {
        logIn(null)
        val settings = launch().openSettings()
        // The switches are checked only after the expired text appears, which shows the account
        // state has reached the screen.
        waitUntil { settings.subscriptionText.text.toString() == "Subscription expired" }
        assertFalse(settings.wifiAutoConnectSwitch.isEnabled)
        assertFalse(settings.cellularAutoConnectSwitch.isEnabled)
        assertFalse(settings.tcpSwitch.isEnabled)
    }

    @Test
    fun linksOpenWhatTheyName() {
        logIn(LocalDateTime.now().plusDays(30))
        val activity = launch()
        activity.openSettings()
        activity.click("Contact support")
        // The support mail goes through a chooser, so the started intent carries the actual mail
        // intent in EXTRA_INTENT.
        val mail = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        activity.click("Privacy Policy")
        assertEquals("https://www.vendor.example/privacy", nextStarted().dataString)
        activity.click("Terms of Service")
        assertEquals("https://www.vendor.example/terms", nextStarted().dataString)
        activity.click("My account")
        val account = nextStarted().dataString!!
        // Only the email parameter is checked. It is URL-encoded with @ as %40, and the ampersands
        // on both sides place it between other query parameters.
        assertTrue(account, account.contains("&email=user%40example.org&"))
        activity.click("Upgrade")
        assertEquals("https://play.google.com/store/apps/details?id=com.cyderel.bullguardvpn", nextStarted().dataString)
    }

    @Test
    fun loggedOutSettingsOfferLogInAndSignUp() {
        val activity = launch()
        // When logged out, the first entry reads Log in and the subscription line is hidden.
        val settings = activity.openSettings()
        assertEquals("Log in", settings.logInText.text.toString())
        assertEquals(View.GONE, settings.subscriptionText.visibility)
        activity.click("Log in")
        assertTrue(activity.shown() is LoginFragment)
        // Going back returns to settings, where the Sign up entry can then be found.
        activity.onBackPressed()
        idle()
        activity.click("Sign up")
        assertTrue(activity.shown() is SignUpFragment)
        // Signed up from here, the connection screen has no earlier screen behind it.
        val form = activity.shown()!!.requireView()
        // Fills the email field and both password fields with matching passwords before
        // submitting.
        listOf(R.id.emailInput to email, R.id.passwordInput to "password1", R.id.passwordConfirmInput to "password1")
            .forEach { (id, text) -> form.findViewById<TextView>(id).text = text }
        form.findViewById<View>(R.id.signUpButton).performClick()
        waitUntil { activity.shown() is ConnectionFragment }
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun autoConnectSetupPicksAndClearsCountry() {
        logIn(LocalDateTime.now().plusDays(30))
        val activity = launch()
        val settings = activity.openSettings()
        // The entry text appears only after the user data has loaded, so the test waits for it
        // before tapping.
        waitUntil { find(settings.root, "Set to Quick connect") != null }
        activity.click("Set to Quick connect")
        assertTrue(activity.shown() is AutoConnectSetupFragment)
        waitUntil { find(activity.shown()!!.requireView(), "Quick connect") != null }
        activity.click("Choose a country")
        assertTrue(activity.shown() is AutoConnectCountryPickerFragment)
        // Picking a country returns to the setup screen and stores that country on the user. Use
        // quick connect then clears it back to null.
        activity.click("France")
        assertTrue(activity.shown() is AutoConnectSetupFragment)
        waitUntil { find(activity.shown()!!.requireView(), "France") != null }
        assertEquals("France", get<UserRepository>().getUser().autoConnectCountry!!.countryName)
        activity.click("Use quick connect")
        waitUntil { find(activity.shown()!!.requireView(), "Quick connect") != null }
        assertNull(get<UserRepository>().getUser().autoConnectCountry)
    }

    @Test
    fun activityLogShowsOpensAndSharesTheLog() {
        logIn(LocalDateTime.now().plusDays(30))
        // A new process configures the slf4j backend anew (files/logs/log.txt of this app start).
        (LoggerFactory.getILoggerFactory() as LoggerContext).let { it.reset(); ContextInitializer(it).autoConfig() }
        val activity = launch()
        activity.openSettings()
        activity.click("Activity log")
        assertTrue(activity.shown() is ActivityLogFragment)
        val view = activity.shown()!!.requireView()
        // Navigating into the log screen is itself logged, so finding that line shows the screen
        // reads the freshly written file.
        waitUntil { allText(view).contains("Performing navigation from Settings to Activity log") }
        activity.click("Open log file")
        val open = nextStarted()
        // The log file is exposed through a content URI of the app's provider rather than a file
        // path.
        assertEquals("content://com.cyderel.bullguardvpn.provider/logs/log.txt", open.dataString)
        assertEquals("text/plain", open.type)
        activity.click("Share")
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share goes through a chooser and attaches the same URI as the open action, as the
        // stream.
        assertEquals(open.data, share.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals("Activity log", share.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * Joins the text of every TextView below the view, one per line and depth first. Unlike find,
     * it also includes hidden views.
     */
    private fun allText(view: View): String = if (view is TextView) view.text.toString() + "\n" else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { allText(group.getChildAt(it)) } } ?: ""

    @Test
    fun shopConfirmationRereadsServicesAndRefreshesConnectionScreen() {
        logIn(null)
        val activity = launch()
        val connection = activity.shown() as ConnectionFragment
        // With no VPN service, the connection screen starts with the inactive-user status in its
        // status container.
        assertTrue(connection.childFragmentManager.findFragmentById(R.id.statusContainer) is InactiveUserFragment)
        val settings = activity.openSettings()
        waitUntil { settings.subscriptionText.text.toString() == "Subscription expired" }
        // For an expired account this entry opens the shop, whose loaded URL carries the encoded
        // account email.
        settings.signUpText.performClick()
        idle()
        assertTrue(activity.shown() is ShopFragment)
        val web = activity.shown()!!.requireView().findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains("&email=user%40example.org&"))

        // The service is granted on the backend first. A page start whose URL has
        // scope=confirmation then makes the app read the services again, which shows up when the
        // stored user stops being expired.
        backend.giveService(email, "VPN", LocalDateTime.now().plusDays(30))
        shadowOf(web).webViewClient.onPageStarted(web, "https://www.vendor.example/shop?scope=confirmation", null)
        waitUntil { !get<UserRepository>().getUser().isAccountExpired() }
        // Two back presses leave the shop and then settings. The connection fragment is the same
        // instance and now shows the connection-status child in place of the inactive one.
        activity.onBackPressed()
        activity.onBackPressed()
        idle()
        assertTrue(activity.shown() === connection)
        assertTrue(connection.childFragmentManager.findFragmentById(R.id.statusContainer) is ConnectionStatusFragment)
    }

    @Test
    fun renewalDialogShowsOnceADayAndOpensShop() {
        // 3 days and 1 hour left falls within the one-to-seven whole-day window, so launching the
        // app shows the renewal dialog.
        logIn(LocalDateTime.now().plusDays(3).plusHours(1))
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Your subscription ends soon", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        dialog.findViewById<View>(R.id.continueButton).performClick()
        idle()
        assertTrue(activity.shown() is ShopFragment)

        // reset() clears the recorded dialogs. A second launch right after shows none, because one
        // was shown less than 24 hours ago.
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun failedTokenRefreshShowsExpiredSessionAndAuthentication() {
        logIn(LocalDateTime.now().plusDays(30))
        // The current access token is rejected and the next token renewal returns 401 once, so the
        // session cannot be renewed.
        backend.invalidateAccessToken(get<TokensExtension>().tokens.accessToken)
        backend.failNext("v1/tokens/renew", 1, 401)
        val activity = launch()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(find(ShadowDialog.getLatestDialog().window!!.decorView, "Session expired") != null)
        assertTrue(activity.shown() is AuthenticationFragment)
        // The user is removed asynchronously, so the removal is awaited after the dialog and
        // fragment checks.
        waitUntil { !get<UserRepository>().hasUser() }
    }

    @Test
    fun signOutDeletesUserAndTokensAndCancelsJobs() {
        logIn(LocalDateTime.now().plusDays(30))
        ShadowVpnService.setPrepareResult(null)
        val activity = launch()
        val settings = activity.openSettings()
        // Switching on Wi-Fi auto connect schedules the job that logging out must then cancel.
        settings.wifiAutoConnectSwitch.performClick()
        idle()
        assertTrue(autoConnectScheduled())

        activity.click("Log out")
        assertTrue(activity.shown() is AuthenticationFragment)
        waitUntil { !get<UserRepository>().hasUser() && get<TokensExtension>().tokens == null && !autoConnectScheduled() }
        // After logout no pending job of any kind remains, not only the auto-connect job.
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.isEmpty())
    }
}
