/*
 * Sets up the app process: it starts crash reporting, then the Koin container with all app
 * modules, creates the notification channel, subscribes the user event handler to the event bus
 * and logs the launch. All fields are injected lazily, so none can be read until initKoin has run.
 * Crash reports get extra user and preference details whenever a user is stored.
 */
package com.cyderel.bullguardvpn.general

import android.app.Application
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.di.appModule
import com.cyderel.bullguardvpn.di.authModule
import com.cyderel.bullguardvpn.di.connectionModule
import com.cyderel.bullguardvpn.di.countriesModule
import com.cyderel.bullguardvpn.di.generalModule
import com.cyderel.bullguardvpn.di.jobsModule
import com.cyderel.bullguardvpn.di.userModule
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.user.subscribers.UserEventSubscriber
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.valtavo.network.notifications.NotificationChannelManager
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class CyderelVPNApplication : Application() {
    private val logger by inject<Logger>()
    private val eventBus by inject<EventBus>()
    private val preferences by inject<Preferences>()
    private val userRepository by inject<UserRepository>()
    private val userEventSubscriber by inject<UserEventSubscriber>()

    override fun onCreate() {
        super.onCreate()
        // Runs before initKoin; this is workable because the beforeNotify callback reads injected
        // fields only when an error is reported, not while it is being set up.
        configureBugsnag()
        initKoin()
        createNotificationChannel()

        // Reading eventBus, userEventSubscriber and logger resolves them from Koin, so these calls
        // must stay after initKoin.
        eventBus.register(userEventSubscriber)
        logger.logAppLaunch()
    }

    private fun configureBugsnag() {
        val config = Configuration("YOUR_BUGSNAG_API_KEY")
        config.setDetectAnrs(false)
        config.setDetectNdkCrashes(false)
        Bugsnag.init(this, config)

        // Adds a USER tab to each report only when a user exists; returning true keeps the report
        // from being dropped.
        Bugsnag.beforeNotify { error ->
            if (userRepository.hasUser()) {
                val user = userRepository.getUser()
                error.addToTab("USER", "Expiration Date", user.expirationDate.toString())
                error.addToTab("USER", "Is auto connect cellular", preferences.isAutoConnectCellular)
                error.addToTab("USER", "Is auto connect wifi", preferences.isAutoConnectWifi)
                error.addToTab("USER", "Quick Connect country", user.quickConnectCountry.countryName)
                // The auto connect country is nullable, so a missing one is reported as "Not set"
                // instead of null.
                error.addToTab("USER", "Auto connect country", user.autoConnectCountry?.countryName ?: "Not set")
            }
            true
        }
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@CyderelVPNApplication)
            // Loads all seven modules into one container, so their definitions can depend on each
            // other.
            modules(listOf(
                jobsModule,
                appModule,
                connectionModule,
                authModule,
                userModule,
                countriesModule,
                generalModule
            ))
        }
    }

    private fun createNotificationChannel() {
        val channelName = getString(R.string.notification_channel_title)
        val channelDescription = getString(R.string.notification_channel_description)
        // The title and description come from string resources, so they follow the device locale.
        NotificationChannelManager.createNotificationChannelIfNeeded(this, channelName, channelDescription)
    }
}
