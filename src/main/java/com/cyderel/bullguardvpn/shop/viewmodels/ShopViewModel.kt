/*
 * Spots the shop's purchase-confirmation URL and, after a purchase, refreshes the user's services.
 * It logs a breadcrumb, fetches services with a 7 second timeout, stores them in UserRepository
 * and posts a sticky UserServicesUpdatedEvent, which subscribers that register later still
 * receive. Errors are sent to Bugsnag.
 */
package com.cyderel.bullguardvpn.shop.viewmodels

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.user.events.UserServicesUpdatedEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import bridavex.com.clientapisdk.user.managers.UserManager
import io.reactivex.rxkotlin.subscribeBy
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class ShopViewModel(
    private val logger: Logger,
    private val eventBus: EventBus,
    private val userManager: UserManager,
    private val userRepository: UserRepository
) : ViewModel() {

    fun isConfirmationUrl(url: String?): Boolean {
        return url?.contains("scope=confirmation") ?: false
    }

    /**
     * The returned Disposable is not kept, which is what CheckResult would flag.
     */
    @SuppressLint("CheckResult")
    fun onSubscriptionBought() {
        logger.logMessage("Subscription was bought", BreadcrumbType.USER)

        // If no result arrives within 7 seconds, the timeout raises an error handled by onError.
        // Services are stored in map before the event is posted.
        userManager.getUserServices()
                .timeout(7L, TimeUnit.SECONDS)
                .map { userServices -> userRepository.setServices(userServices) }
                .subscribeBy(
                        onError = { error -> Bugsnag.notify(error) },
                        onSuccess = { eventBus.postSticky(UserServicesUpdatedEvent()) }
                )
    }
}
