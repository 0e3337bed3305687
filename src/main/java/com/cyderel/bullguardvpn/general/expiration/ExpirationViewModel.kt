/*
 * Drives the background refresh of countries, user services and location for a signed-in user, and
 * decides when to show the renewal dialog. startSync chains DataSynchronizer steps and keeps the
 * resulting Disposable in subscription, which stopSync, onCleared and the UserSignedOutEvent
 * handler all dispose. An invalid session during sync signs the user out and shows the
 * expired-session dialog. showExpirationDialog records when it was shown, and
 * shouldShowExpirationDialog reads that time to limit the dialog to one showing a day.
 */
package com.cyderel.bullguardvpn.general.expiration

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy

import com.bugsnag.android.Bugsnag

import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.dialog.ExpiredSessionDialog
import com.cyderel.bullguardvpn.general.sync.DataSynchronizer
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import com.cyderel.bullguardvpn.general.utilities.extensions.returnToAuthentication
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import com.cyderel.bullguardvpn.user.events.UserSignedOutEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository

import com.valtavo.network.vpn.connection.OpenVPNManager

import bridavex.com.clientapisdk.ip.entities.IpInsights
import bridavex.com.clientapisdk.ip.managers.IpManager
import bridavex.com.clientapisdk.session.entities.InvalidSessionException

import java.util.Date

import kotlinx.android.synthetic.main.dialog_view.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ExpirationViewModel(private val logger: Logger,
                          private val eventBus: EventBus,
                          private val ipManager: IpManager,
                          private val preferences: Preferences,
                          private val vpnManager: OpenVPNManager,
                          private val userRepository: UserRepository,
                          private val dataSynchronizer: DataSynchronizer) : ViewModel() {
    private lateinit var subscription: Disposable

    init {
        eventBus.register(this)
        // Starts as an already disposed placeholder, so dispose calls made before any startSync
        // need no check.
        subscription = Disposables.disposed()
    }

    /**
     * Completes at once while the VPN connection is active. Otherwise it fetches IP insights and
     * stores their location, discarding the value so the step fits a Completable chain. A null
     * connection counts as inactive.
     */
    private fun updateLocationIfDisconnected(): Completable {
        val currentConnection = vpnManager.currentConnection

        return when {
            currentConnection?.isActive == true -> Completable.complete()
            else -> ipManager.getIpInsights()
                    .doOnSuccess(Consumer<IpInsights> { insights -> saveLocation(insights) })
                    .ignoreElement()
        }
    }

    private fun saveLocation(insights: IpInsights) {
        userRepository.setLocation(insights.location)
    }

    fun startSync(context: Context) {
        if (!userRepository.hasUser()) {
            return
        }

        // The steps run one after another, and if any fails the later ones never start. observeOn
        // moves the result to the main thread so the error handler can navigate and show a dialog.
        val completable = dataSynchronizer.syncCountries()
                                          .andThen(dataSynchronizer.syncUserServices(true))
                                          .andThen(updateLocationIfDisconnected())
                                          .observeOn(AndroidSchedulers.mainThread())
        // Only InvalidSessionException triggers sign-out; any other error ends the sync with no
        // further action.
        subscription = completable.subscribeBy(onError = { error ->
            if (error is InvalidSessionException) {
                Bugsnag.notify(error)
                returnToAuthentication(context)
                // EventBus delivers synchronously on the posting thread by default, so this
                // class's own onUserSignedOutEvent disposes subscription before the next line
                // runs.
                eventBus.post(UserSignedOutEvent())

                preferences.reset()
                ExpiredSessionDialog.showExpiredSessionDialog(context)
            }
        })
    }

    fun stopSync() {
        subscription.dispose()
    }

    fun showExpirationDialog(context: Context) {
        // The time is stored before the dialog is built, so shouldShowExpirationDialog returns
        // false for the rest of the day.
        preferences.lastRenewalDialogShownTimeStamp = Date().time

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null)
        val dialog = AlertDialog.Builder(context, R.style.DialogTheme)
                .setView(view)
                .create()

        view.dialogImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.expiration_phone))
        view.dialogTitle.text = context.getString(R.string.expiration_dialog_title)
        view.dialogDescription.text = context.getString(R.string.expiration_dialog_description)
        view.continueButton.text = context.getString(R.string.Renew)
        view.continueButton.setOnClickListener(RenewClickListener(context, dialog, this, context))

        dialog?.show()
    }

    fun shouldShowExpirationDialog(): Boolean {
        val user = userRepository.getUser()

        val lastDialogShownDate = Date(preferences.lastRenewalDialogShownTimeStamp)
        // A result of 0 days from DateUtils.daysBetween counts as already shown today.
        val dialogShownToday = DateUtils.daysBetween(Date(), lastDialogShownDate) == 0L

        return userRepository.hasUser() && user.willAccountExpireSoon() && !dialogShownToday
    }

    override fun onCleared() {
        super.onCleared()
        subscription.dispose()

        eventBus.unregister(this)
    }


    /**
     * Stops any running sync once the user signs out, including the sign-out posted from the sync
     * error handler.
     */
    @Subscribe
    fun onUserSignedOutEvent(event: UserSignedOutEvent) {
        subscription.dispose()
    }

    /**
     * Handles the Renew button: it closes the dialog, then opens the shop only if a user is still
     * present.
     */
    class RenewClickListener(private val context: Context,
                             private val dialog: AlertDialog,
                             private val viewModel: ExpirationViewModel,
                             private val fragmentContext: Context) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()

            // The user may have signed out while the dialog was open, so navigation is skipped
            // when no user remains.
            if (viewModel.userRepository.hasUser()) {
                viewModel.logger.logNavigation("Renewal Dialog", "Shop")

                showFragment(fragmentContext, ShopFragment(), true)
            }
        }
    }
}
