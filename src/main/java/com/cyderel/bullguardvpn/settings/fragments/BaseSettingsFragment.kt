/*
 * Gives settings screens a shared status bar treatment and a single hook for their content. On
 * view creation it clears the light status bar flag and sets a gray bar, then asks the subclass
 * for its content view. When the view is destroyed, it sets the light flag and a white-gray bar.
 */
package com.cyderel.bullguardvpn.settings.fragments

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyderel.bullguardvpn.R

abstract class BaseSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // This runs before the subclass inflates anything; it casts context to Activity, which
        // throws if the fragment is hosted by a non-activity context.
        clearLightStatusBar()
        return createContentView(inflater, container)
    }

    private fun applyLightStatusBar() {
        // The light status bar flag and this status bar handling are applied only on API 23 or
        // later; on older versions the bar is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activity = context as Activity
            val window = activity.window
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.whiteGray)
        }
    }

    private fun clearLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activity = context as Activity
            val window = activity.window
            val decorView = window.decorView
            var flags = decorView.systemUiVisibility
            // Only the light status bar bit is cleared; every other system UI flag is kept as it
            // was.
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            activity.window.decorView.systemUiVisibility = flags
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.statusBarGray)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This runs on every view teardown, so the light bar is restored whether the user leaves
        // by back navigation or by replacement.
        applyLightStatusBar()
    }

    /**
     * Subclasses should inflate with attachToRoot false, because the fragment framework attaches
     * the returned view itself.
     */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View
}
