/*
 * Signs a user in or up and then prepares the app for the session. Input is validated, the account
 * is authenticated, and the user's IP location, services, credentials and recommended country are
 * saved. The filtration server bundles are then turned into countries and synced into the
 * repository. Each public method returns one Completable chain, so an error at any step ends it
 * with that error and skips every later step. The logged-in event is posted on the event bus only
 * after the countries are synced.
 */
package com.cyderel.bullguardvpn.authentication.controller

import com.cyderel.bullguardvpn.authentication.utilities.validation.SignUpValidator
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.user.events.UserLoggedInEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager
import bridavex.com.clientapisdk.ip.entities.IpInsights
import bridavex.com.clientapisdk.ip.managers.IpManager
import bridavex.com.clientapisdk.servers.entities.ServerBundle.Protocol.TCP
import bridavex.com.clientapisdk.servers.entities.ServerBundle.Protocol.UDP
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager.BundleType.FILTRATION
import bridavex.com.clientapisdk.user.entities.Credentials
import bridavex.com.clientapisdk.user.entities.Service
import bridavex.com.clientapisdk.user.managers.UserManager
import io.reactivex.Single
import io.reactivex.functions.Function4
import org.greenrobot.eventbus.EventBus

/**
 * Keeps no state of its own; every call goes through the injected managers and repositories.
 */
internal class AuthenticationController(
        private val eventBus: EventBus,
        private val ipManager: IpManager,
        private val userManager: UserManager,
        private val userRepository: UserRepository,
        private val countriesRepository: CountryRepository,
        private val serverBundlesManager: ServerBundlesManager,
        private val authenticationManager: AuthenticationManager
) {

    /**
     * The login chain is built right away, but it is subscribed only after validation completes,
     * so invalid input never reaches the server.
     */
    fun login(email: String, password: String) =
            SignUpValidator.validate(email, password)
                    .andThen(loginAndLoadCountries(email, password))

    /**
     * Registration runs only after validation passes. Login with the same email and password
     * follows only once registration completes.
     */
    fun register(email: String, password: String, confirmedPassword: String) =
        SignUpValidator.validate(email, password, confirmedPassword)
                .andThen(authenticationManager.register(email, password))
                .andThen(loginAndLoadCountries(email, password))


    /**
     * The session is saved before the bundles are fetched. flatMapSingle subscribes to all country
     * conversions at once, so the synced list may not keep the bundle order. toList waits for
     * every conversion, and a single failed conversion fails the whole login.
     */
    private fun loginAndLoadCountries(email: String, password: String) =
            authenticationManager.login(email, password)
                    .andThen(persistSession(email))
                    .andThen(serverBundlesManager.getBundlesByType(FILTRATION))
                    .flatMapIterable { filtration -> filtration.bundles }
                    .flatMapSingle { serverBundle -> Country.createFromBundle(serverBundle) }
                    .toList()
                    .map { countriesRepository.syncCountries(it) }
                    .doOnSuccess { eventBus.post(UserLoggedInEvent()) }
                    .ignoreElement()

    // Stores the signed-in user together with the current location, services and recommended country
    private fun persistSession(email: String)
            = Single.zip(
            ipManager.getIpInsights(),
            userManager.getUserServices(),
            userManager.getServicesCredentials(),
            serverBundlesManager.getRecommendedBundle(UDP, TCP).flatMap { Country.createFromBundle(it) },
            Function4<IpInsights, List<Service>, Credentials, Country, Unit> { ipInsights, services, credentials, recommendedCountry ->
                userRepository.saveUser(
                        email,
                        credentials.username,
                        credentials.password,
                        ipInsights.location,
                        services,
                        recommendedCountry
                )
            }).ignoreElement()

}
