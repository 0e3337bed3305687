/*
 * Hosts the app's top-level screen. On creation it shows the connection screen when a user is
 * stored and the sign-in screen otherwise, then checks expiration outside staging builds. Between
 * onStart and onStop it keeps the expiration view model's sync and two scheduled background syncs
 * running, and it cancels all three when the activity stops. It asks for VPN permission through a
 * dialog and keeps the caller's callback until onActivityResult reports the outcome. It also
 * routes the back button through the connection screen's bottom sheet and its favourites child
 * fragment.
 */
package com.cyderel.bullguardvpn.general.activities

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Severity
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.fragments.AuthenticationFragment
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.favorites.FavoritesFragment
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.extensions.isStagingBuild
import com.cyderel.bullguardvpn.general.utilities.extensions.replaceFragmentFaded
import com.cyderel.bullguardvpn.general.expiration.ExpirationViewModel
import com.cyderel.bullguardvpn.jobs.SyncJobScheduler
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import kotlinx.android.synthetic.main.dialog_view.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    /**
     * Holds the action from the latest showVpnPermissionDialog call until onActivityResult runs it
     * on RESULT_OK; it is never cleared, so it stays set after it has run.
     */
    private var permissionCallback: (() -> Unit)? = null

    /**
     * Koin injects these lazily, so each dependency is resolved on first access rather than when
     * the activity is constructed.
     */
    private val logger: Logger by inject()
    private val userRepository: UserRepository by inject()
    private val synchronizationManager: SyncJobScheduler by inject()
    /**
     * Activity-scoped view model from Koin, so it survives configuration changes while the
     * activity itself is recreated.
     */
    private val viewModel: ExpirationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initFragment()

        // The expiration check and dialog never run in staging (UI-test) builds.
        if (!isStagingBuild()) {
            showExpirationDialogIfNeeded(viewModel)
        }
    }

    override fun onStart() {
        super.onStart()

        // Each start here is matched by a cancellation in onStop, so these syncs run only while
        // the activity is visible.
        viewModel.startSync(this)
        synchronizationManager.scheduleUserServicesSync()
        synchronizationManager.scheduleServerBundlesSync()
    }

    override fun onStop() {
        super.onStop()

        viewModel.stopSync()
        synchronizationManager.cancelUserServicesSync()
        synchronizationManager.cancelServerBundlesSync()
    }

    private fun initFragment() {
        val hasUser = userRepository.hasUser()
        val fragment = if (hasUser) ConnectionFragment() else AuthenticationFragment()

        replaceFragmentFaded(this, fragment)
    }

    /**
     * Called only from onCreate, so the check repeats whenever the activity is created again,
     * including after recreation on rotation.
     */
    private fun showExpirationDialogIfNeeded(expirationViewModel: ExpirationViewModel) =
        with(expirationViewModel) {
            if (shouldShowExpirationDialog()) {
                showExpirationDialog(this@MainActivity)
            }
        }

    /**
     * Shows an explanatory dialog before the system VPN consent screen. Continue dismisses it and
     * calls VpnService.prepare, which returns an intent only when consent is still needed.
     */
    fun showVpnPermissionDialog(onPermissionGranted: () -> Unit) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null)
        val dialog = AlertDialog.Builder(this, R.style.DialogTheme).setView(view).create()
        view.dialogImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.permission_phone))
        view.dialogTitle.text = getString(R.string.permission_dialog_title)
        view.dialogDescription.text = getString(R.string.permission_dialog_description)
        view.continueButton.text = getString(R.string.Continue)
        view.continueButton.setOnClickListener {
            dialog.dismiss()
            try {
                val intent = VpnService.prepare(this)
                if (intent != null) {
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE)
                    // Stored so that onActivityResult can run it once the system screen returns.
                    permissionCallback = onPermissionGranted
                }
            } catch (e: Exception) {
                // A failure from prepare is reported to Bugsnag as a warning and otherwise
                // swallowed, so the user only sees the dialog close.
                Bugsnag.notify(e, Severity.WARNING)
            }
        }
        dialog.show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying this activity's request code are handled here. A denial only logs,
        // so the stored callback does not run.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                logger.logMessage("VPN Permission granted", BreadcrumbType.USER)
                permissionCallback?.invoke()
            } else {
                logger.logMessage("VPN Permission denied", BreadcrumbType.USER)
            }
        }
    }

    /**
     * Back handling has three outcomes. With no ConnectionFragment attached, the default back
     * behaviour applies.
     */
    override fun onBackPressed() {
        val connectionFragment =
            supportFragmentManager.fragments.filterIsInstance<ConnectionFragment>().firstOrNull()
        if (connectionFragment == null) {
            super.onBackPressed()
            return
        }

        val bottomSheetBehavior = connectionFragment.bottomSheetBehavior
        // A null behaviour, or any state outside these three such as STATE_COLLAPSED, leads to the
        // favourites check. For example, with a collapsed sheet and a FavoritesFragment present,
        // the child back stack is popped; without one, default back applies.
        if (bottomSheetBehavior?.state !in listOf(STATE_EXPANDED, STATE_HALF_EXPANDED, STATE_SETTLING)) {
            val favoritesFragment =
                connectionFragment.childFragmentManager.fragments.filterIsInstance<FavoritesFragment>()
                    .firstOrNull()
            if (favoritesFragment == null) {
                super.onBackPressed()
                return
            }

            // popBackStackImmediate pops synchronously, so the favourites entry is gone before
            // this method returns.
            connectionFragment.childFragmentManager.popBackStackImmediate()
            return
        }

        // An open bottom sheet is collapsed instead of leaving the screen
        connectionFragment.bottomSheetBehavior?.state = STATE_COLLAPSED
    }

    private companion object {
        /**
         * Request code that matches the VPN consent result in onActivityResult.
         */
        private const val PERMISSION_REQUEST_CODE = 420
    }
}
