/*
 * Drives the login and sign-up screens through the real activity under Robolectric, typing into
 * fields and tapping views as a user would. Each test then checks the screen that follows, the
 * stored token and user, the opened URLs or the error shown. All helpers read the `activity`
 * field, which `open` sets, so `open` must run first. Every wait goes through `until`, which
 * advances the main looper's clock in 50 ms slices while background threads answer.
 */
package com.cyderel.bullguardvpn.authentication

import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager
import bridavex.com.clientapisdk.general.entities.Configuration
import bridavex.com.clientapisdk.servers.entities.Location
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.fragments.AuthenticationFragment
import com.cyderel.bullguardvpn.authentication.login.fragments.LoginFragment
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.utilities.TrackingUrls
import com.cyderel.bullguardvpn.tokens.TokenDao
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.time.Duration
import java.time.LocalDateTime

/** Log in and sign up from the authentication menu, as a user does them, against the backend stand-in. */
class AuthenticationTest : AppTest() {

    private lateinit var activity: MainActivity

    /**
     * Resolves a dependency of type T from the global Koin container, the same instance the app
     * uses, so a test can seed or read app state directly.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    /**
     * The fragment in the activity's content container; the `!!` turns an empty container into an
     * immediate failure.
     */
    private fun current(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.content)!!

    /** Runs the main looper (its clock too, for the animations) until [done] holds, while the io threads answer. */
    private fun until(done: () -> Boolean) {
        // Real-time deadline of 60 s. Each pass moves the looper's clock by 50 ms, so a long
        // animation costs many passes but little wall time. The 5 ms sleep gives the io threads
        // real time to deliver.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            // Throws IllegalStateException("timed out") once the deadline passes with `done` still
            // false.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Unchecked cast: the caller picks T, and a wrong view type fails only where the result is
     * used. requireView throws if the fragment has no view yet.
     */
    private fun <T : View> view(id: Int): T = current().requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Each pair is a view id and its text, filled in order; fields not named keep their earlier
     * text.
     */
    private fun type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> view<EditText>(id).setText(text) }

    /** Taps [id] once the form is back (faded in and taking input). */
    private fun click(id: Int) {
        until { view<View>(R.id.emailInput).run { alpha == 1f && isFocusable } }
        view<View>(id).performClick()
        // idle() runs the tasks the click posted without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Both checks are needed, because a new fragment can already sit in the container before it is
     * resumed.
     */
    private fun <T : Fragment> showing(type: Class<T>) = until { type.isInstance(current()) && current().isResumed }

    /** Starts the app (unless [started]) and taps the menu entry reading [label]. */
    private fun open(label: Int, started: Boolean = false) {
        // With `started` false, a fresh MainActivity replaces `activity`, so the call begins from
        // the menu as a new launch.
        if (!started) activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showing(AuthenticationFragment::class.java)
        // Depth-first search for the first TextView whose text equals the label's string; the `!!`
        // below fails the test if no view shows it.
        fun find(v: View): View? = if (v is TextView && v.text == activity.getString(label)) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(current().requireView())!!.performClick()
        // Waits until something other than the menu is resumed, which is the form the entry
        // opened.
        until { current() !is AuthenticationFragment && current().isResumed }
    }

    /** Waits for [message] on the loader, then for the form to come back. */
    private fun showsError(message: Int) {
        // The message must first appear in the information view, and then the form must fade back
        // before the next input.
        until { text(R.id.information) == activity.getString(message) }
        until { view<View>(R.id.emailInput).run { alpha == 1f && isFocusable } }
    }

    /**
     * Pops started-activity intents until none are left; the reversal puts them in the order the
     * assertions expect. Because popping drains the queue, each call sees only intents started
     * since the previous call.
     */
    private fun openedUrls() = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.dataString }.toList().reversed()

    @Test
    fun logInWithARegisteredAccount() {
        // Registers the account directly and blocks until it is done, skipping the sign-up screen.
        koin<AuthenticationManager>().register("ann@example.com", "secret-pass").blockingAwait()
        backend.giveService("ann@example.com", "VPN", LocalDateTime.now().plusDays(30))
        open(R.string.all_log_in_title)
        type(R.id.emailInput to "ann@example.com", R.id.passwordInput to "secret-pass")
        click(R.id.loginButton)
        showing(ConnectionFragment::class.java)

        assertTrue(koin<TokenDao>().getToken()!!.tokens.accessToken.isNotEmpty())
        val user = koin<UserRepository>().getUser()
        assertEquals("ann@example.com", user.email)
        assertEquals(Location(57, 11), user.location)
        assertEquals(listOf("VPN"), user.services.map { it.name })
        assertTrue(user.username.startsWith("vpn") && user.password.isNotEmpty())
        assertEquals("se", user.quickConnectCountry.countryCode)
        assertEquals(listOf("de", "fr", "gb", "nl", "se", "us"), koin<CountryRepository>().getCountries().map { it.countryCode }.sorted())
    }

    @Test
    fun wrongPasswordShowsInvalidCredentialsThenTheFormAndARetryAtOnceItsOwnError() {
        ShadowChoreographer.setPaused(true) // the loader's frames follow the clock, so the retry comes before its frame 820
        koin<AuthenticationManager>().register("ann@example.com", "secret-pass").blockingAwait()
        open(R.string.all_log_in_title)
        type(R.id.emailInput to "ann@example.com", R.id.passwordInput to "wrong-pass")
        click(R.id.loginButton)
        showsError(R.string.login_invalid_credentials_error)
        // After the error the user stays on the login form.
        assertTrue(current() is LoginFragment)

        // Only the email is retyped, and the password field still holds "wrong-pass", so the
        // rejection comes from the malformed address alone.
        type(R.id.emailInput to "ann@example")
        click(R.id.loginButton)
        showsError(R.string.authentication_invalid_email_error)
    }

    @Test
    fun invalidEmailAndEmptyFieldAreRejectedWithoutARequest() {
        // Port 0 lets the OS pick a free loopback port. Nothing answers on it, so any request the
        // app made would wait in the accept queue.
        val server = ServerSocket(0, 8, InetAddress.getLoopbackAddress())
        loadKoinModules(module(override = true) {
            single { Configuration("http://127.0.0.1:${server.localPort}/auth/", "http://127.0.0.1:${server.localPort}/api/", "test-identity") }
        })
        open(R.string.all_log_in_title)
        type(R.id.emailInput to "ann@example", R.id.passwordInput to "secret-pass")
        click(R.id.loginButton)
        showsError(R.string.authentication_invalid_email_error)

        // Without `started` this builds a second activity, so the sign-up check starts again from
        // the menu.
        open(R.string.sign_up_label)
        type(R.id.emailInput to "ann@example.com", R.id.passwordInput to "", R.id.passwordConfirmInput to "")
        click(R.id.signUpButton)
        showsError(R.string.signup_invalid_password_error)

        // accept() returns if any connection reached the socket, and throws SocketTimeoutException
        // after 200 ms if none did. The test passes only on the timeout, meaning neither form
        // contacted the server; `use` closes the socket either way.
        server.soTimeout = 200
        server.use { runCatching { it.accept() }.exceptionOrNull() is SocketTimeoutException }.let(::assertTrue)
    }

    @Test
    fun shortPasswordAsksForAReset() {
        // No account is registered here: the 5-character password "short" is expected to raise the
        // weak-password dialog, read through its platform message view.
        open(R.string.all_log_in_title)
        type(R.id.emailInput to "ann@example.com", R.id.passwordInput to "short")
        click(R.id.loginButton)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.password_too_weak_dialog_description),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun signUpWithANewEmailLogsIn() {
        open(R.string.sign_up_label)
        type(R.id.emailInput to "bob@example.com", R.id.passwordInput to "bob-secret", R.id.passwordConfirmInput to "bob-secret")
        click(R.id.signUpButton)
        showing(ConnectionFragment::class.java)
        assertEquals("bob@example.com", koin<UserRepository>().getUser().email)
    }

    @Test
    fun signUpWithATakenEmailOrAMismatchShowsItsMessage() {
        koin<AuthenticationManager>().register("ann@example.com", "secret-pass").blockingAwait()
        open(R.string.sign_up_label)
        type(R.id.emailInput to "ann@example.com", R.id.passwordInput to "other-pass", R.id.passwordConfirmInput to "other-pass")
        click(R.id.signUpButton)
        // An email the manager already registered yields the taken-email message.
        showsError(R.string.authentication_email_already_taken_exists_error)

        // The email is new and the password stays "other-pass", but the confirmation drops a
        // letter, so only the mismatch can be reported.
        type(R.id.emailInput to "cid@example.com", R.id.passwordConfirmInput to "other-pas")
        click(R.id.signUpButton)
        showsError(R.string.signup_passwords_do_not_match_error)
    }

    @Test
    fun linksAndCloseButtonsOpenWhatTheyName() {
        open(R.string.all_log_in_title)
        click(R.id.termsOfServiceLabel)
        click(R.id.forgotPassword)
        // Terms opens its URL and forgot-password opens the buy tracking URL built for the app's
        // locale, in that order.
        assertEquals(listOf(activity.getString(R.string.all_terms_of_service_url),
            TrackingUrls.getBuyTrackingUrl(activity.getString(R.string.app_locale))), openedUrls())
        // Close returns to the menu on the same activity, which `started = true` then reuses.
        click(R.id.close)
        open(R.string.sign_up_label, started = true)
        click(R.id.legalAgreementLabel)
        assertEquals(listOf(activity.getString(R.string.all_terms_of_service_url)), openedUrls())
        val label = view<TextView>(R.id.legalAgreementLabel)
        // A tap on the privacy span as a device runs it (Robolectric's text layout has no glyph positions to aim at):
        // LinkMovementMethod selects the span on the touch down and clicks it on the up; the label's own click follows.
        val text = label.text as Spannable
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span))
        span.onClick(label)
        label.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the privacy URL may appear; the label's own click after the span's click must not
        // add the terms URL.
        assertEquals(listOf(activity.getString(R.string.all_privacy_policy_url)), openedUrls())

        // Login opened from sign-up sits above it. The first close returns to sign-up, found by
        // its button through `view?` because no view may exist mid-transition. The second close
        // returns to the menu.
        click(R.id.alreadyHaveAnAccountLabel)
        showing(LoginFragment::class.java)
        click(R.id.close)
        until { current().view?.findViewById<View>(R.id.signUpButton) != null }
        click(R.id.close)
        showing(AuthenticationFragment::class.java)
    }
}
