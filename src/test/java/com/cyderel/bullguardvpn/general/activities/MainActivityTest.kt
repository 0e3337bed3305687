/*
 * Launches MainActivity with no stored user and checks that it lands on the authentication menu.
 * The menu must show the log-in, sign-up and settings labels, and the back stack must be empty.
 */
package com.cyderel.bullguardvpn.general.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.fragments.AuthenticationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.cyderel.bullguardvpn.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

class MainActivityTest : AppTest() {

    @Test
    fun startsToTheAuthenticationMenuWhenNoUserIsStored() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val menu = activity.supportFragmentManager.findFragmentById(R.id.content)
        assertTrue(menu is AuthenticationFragment)
        val shown = shownTexts(menu!!.requireView())
        listOf(R.string.all_log_in_title, R.string.sign_up_label, R.string.settings_title)
            .forEach { assertTrue(shown.contains(activity.getString(it))) }
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    /**
     * Collects texts and content descriptions only from shown views. isShown also requires every
     * ancestor to be visible, so a hidden view's whole subtree is skipped.
     */
    private fun shownTexts(view: View): List<String> = if (!view.isShown) emptyList() else
        listOfNotNull((view as? TextView)?.text?.toString(), view.contentDescription?.toString()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shownTexts(group.getChildAt(it)) } } ?: emptyList())
}
