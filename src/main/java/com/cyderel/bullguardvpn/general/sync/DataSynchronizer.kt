/*
 * Refreshes local country and user-service data from the client API and returns each refresh as a
 * Completable so callers can chain them. A refresh is skipped while its stored timestamp in
 * Preferences has not yet passed, unless services are forced. Fetched data is written to the
 * repositories only after the whole request succeeds.
 */
package com.cyderel.bullguardvpn.general.sync

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import com.cyderel.bullguardvpn.user.events.UserServicesUpdatedEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository

import bridavex.com.clientapisdk.servers.entities.ServerBundle
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager
import bridavex.com.clientapisdk.user.entities.Service
import bridavex.com.clientapisdk.user.managers.UserManager

import org.greenrobot.eventbus.EventBus

class DataSynchronizer(                     private val eventBus: EventBus,
                       private val preferences: Preferences,
                       private val userManager: UserManager,
                       private val userRepository: UserRepository,
                       private val countriesRepository: CountryRepository,
                       private val serverBundlesManager: ServerBundlesManager
) {

    fun syncCountries(): Completable {
        // Runs only when DateUtils.isBeforeNow reports the stored bundle timestamp as past;
        // otherwise it completes without a request.
        if (DateUtils.isBeforeNow(preferences.serverBundlesTimestamp)) {
            // Each fetched ServerBundle is flattened into its child bundles, and each child
            // becomes one Country. The collected list goes to the repository in one call. An empty
            // stream yields an empty list, and one failed country fails the whole sync with
            // nothing stored.
            return serverBundlesManager.getBundlesByType(ServerBundlesManager.BundleType.FILTRATION)
                                       .flatMapIterable(BundlesMapper)
                                       .flatMapSingle(CountriesMapper)
                                       .toList()
                                       .doOnSuccess(Consumer<List<Country>> { countries -> updateCountries(countries) })
                                       .ignoreElement()
        }

        return Completable.complete()
    }

    fun syncUserServices(force: Boolean): Completable {
        // Without force, services are refetched only once the stored timestamp has passed; with
        // force they are always fetched.
        if (!force && !DateUtils.isBeforeNow(preferences.userServicesTimestamp)) {
            return Completable.complete()
        }

        return userManager.getUserServices()
                          .doOnSuccess(Consumer<List<Service>> { services -> updateServices(services) })
                          .ignoreElement()
    }

    private fun updateCountries(countries: List<Country>) {
        countriesRepository.syncCountries(countries)
    }

    /**
     * Services are stored before the event is posted, so subscribers that read the repository see
     * the new list.
     */
    private fun updateServices(services: List<Service>) {
        userRepository.setServices(services)
        eventBus.post(UserServicesUpdatedEvent())
    }


    /**
     * Used with flatMapIterable, so a bundle with an empty child list contributes no countries.
     */
    private object BundlesMapper : Function<ServerBundle, List<ServerBundle>> {
        override fun apply(serverBundle: ServerBundle): List<ServerBundle> {
            return serverBundle.bundles
        }
    }

    /**
     * Each bundle yields one country; flatMapSingle merges them all into one stream before the
     * list is collected.
     */
    private object CountriesMapper : Function<ServerBundle, Single<Country>> {
        override fun apply(serverBundle: ServerBundle): Single<Country> {
            return Country.Factory.createFromBundle(serverBundle)
        }
    }

}
