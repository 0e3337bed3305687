/*
 * Checks the settings-area rules on objects taken from the Koin container and on plain User
 * values, with no screen involved. vpnEndingIn sets each VPN end time relative to the current
 * clock, so the expected outcomes hold on whatever day the tests run. The renewal test reuses the
 * same stored user and Preferences across its steps, so its assertions depend on the order in
 * which they run.
 */
package com.cyderel.bullguardvpn.settings

import bridavex.com.clientapisdk.servers.entities.Location
import bridavex.com.clientapisdk.user.entities.Service
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.components.LogParser
import com.cyderel.bullguardvpn.general.expiration.ExpirationViewModel
import com.cyderel.bullguardvpn.user.converters.ServiceListConverter
import com.cyderel.bullguardvpn.user.entities.User
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.Calendar
import java.util.Date

/** The rules under the settings-area jobs: renewal timing, expiry, stored service end times, log parsing. */
class SettingsRulesTest : AppTest(), KoinComponent {
    /**
     * One hour in milliseconds. vpnEndingIn multiplies its hour count by this value before adding
     * it to the current time.
     */
    private val hour = 3600_000L
    private val germany = Country("de", "Germany", ArrayList(), false)

    /**
     * A list with one service named VPN that ends the given number of hours from now. A negative
     * count gives an end that is already past, as -25 does below.
     */
    private fun vpnEndingIn(hours: Long) = listOf(Service("VPN", Date(System.currentTimeMillis() + hours * hour)))

    /**
     * Builds a User only in memory and stores nothing in the repository, so the expiry checks
     * below read just the services passed in.
     */
    private fun user(services: List<Service>) =
        User(username = "u", password = "p", services = services.toMutableList(), email = "user@example.org",
            location = Location(0, 0), quickConnectCountry = germany, autoConnectCountry = null)

    @Test
    fun renewalDialogOnlyForAStoredUserWithinAWeekAndOnceIn24Hours() {
        val expiration = get<ExpirationViewModel>()
        val preferences = get<Preferences>()
        // No user is stored yet, so the dialog stays hidden.
        assertFalse(expiration.shouldShowExpirationDialog())
        // 8 * 24 + 1 = 193 hours is just past eight days away, which is outside the week, so there
        // is still no dialog.
        get<UserRepository>().saveUser("user@example.org", "u", "p", Location(0, 0), vpnEndingIn(8 * 24 + 1), germany)
        assertFalse(expiration.shouldShowExpirationDialog())

        // 48 hours left falls inside the window, so the dialog is due.
        get<UserRepository>().setServices(vpnEndingIn(2 * 24))
        assertTrue(expiration.shouldShowExpirationDialog())
        // A dialog shown 23 hours ago is inside the 24-hour gap, so it is held back. One shown 25
        // hours ago is past the gap, so it shows again.
        preferences.lastRenewalDialogShownTimeStamp = System.currentTimeMillis() - 23 * hour
        assertFalse(expiration.shouldShowExpirationDialog())
        preferences.lastRenewalDialogShownTimeStamp = System.currentTimeMillis() - 25 * hour
        assertTrue(expiration.shouldShowExpirationDialog())
    }

    @Test
    fun expiresSoonFromOneToSevenWholeDaysAhead() {
        // 12 hours is less than one whole day, so it is not soon. 25 hours is one whole day. 7 *
        // 24 + 23 = 191 hours still counts as seven whole days, while 193 hours counts as eight.
        // At -25 hours the service has already ended.
        assertFalse(user(vpnEndingIn(12)).willAccountExpireSoon())
        assertTrue(user(vpnEndingIn(25)).willAccountExpireSoon())
        assertTrue(user(vpnEndingIn(7 * 24 + 23)).willAccountExpireSoon())
        assertFalse(user(vpnEndingIn(8 * 24 + 1)).willAccountExpireSoon())
        assertFalse(user(vpnEndingIn(-25)).willAccountExpireSoon())
    }

    @Test
    fun expiredAfterTheVpnServiceEndsOrWithoutOne() {
        assertFalse(user(vpnEndingIn(1)).isAccountExpired())
        assertTrue(user(vpnEndingIn(-1)).isAccountExpired())
        // Only the VPN service counts. A service with another name that ends a day from now still
        // leaves the account expired.
        assertTrue(user(listOf(Service("Antivirus", Date(System.currentTimeMillis() + 24 * hour)))).isAccountExpired())
    }

    @Test
    fun storedServiceKeepsAnAfternoonEndTime() {
        // An afternoon hour (17:30) checks that the hour survives the round trip through the
        // stored form. Milliseconds are cleared so that Date equality can match.
        val end = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 17, 17, 30, 0); set(Calendar.MILLISECOND, 0) }.time
        val converter = ServiceListConverter()
        assertEquals(end, converter.toServices(converter.fromServices(listOf(Service("VPN", end))))!![0].expirationDate)
    }

    @Test
    fun logParserEscapesEachLineAndBreaksBetweenLines() {
        // Two lines with a trailing newline. The expected output escapes <, & and > as HTML
        // entities, joins the lines with <br> and adds nothing after the last line.
        val log = "2026-12-17 01:00:00 Server name: <de & fr>\n2026-12-17 01:00:01 Connection Attempt\n"
        assertEquals("2026-12-17 01:00:00 Server name: &lt;de &amp; fr&gt;<br>2026-12-17 01:00:01 Connection Attempt",
            LogParser(log.byteInputStream()).parse())
    }
}
