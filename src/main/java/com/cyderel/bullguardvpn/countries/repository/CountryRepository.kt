package com.cyderel.bullguardvpn.countries.repository

import androidx.lifecycle.LiveData
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.cyderel.bullguardvpn.countries.dao.CountryDao
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.utilities.extensions.logInfo
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol

class CountryRepository(private val countriesDao: CountryDao, private val preferences: Preferences) {

    /**
     * Matching uses Country.equals (code and name only), so an existing row is neither re-inserted
     * nor removed when only its servers change, and its favorite flag survives.
     */
    fun syncCountries(countries: List<Country>) {
        val countriesInDb = countriesDao.getAllCountries()
        val countriesToAdd = (countries - countriesInDb).toList()
        val countriesToRemove = (countriesInDb - countries).toList()

        // Sync entire list
        countriesDao.insertCountries(countriesToAdd)
        countriesDao.deleteCountries(countriesToRemove)
        // Server lists are written for every incoming country, which is how server changes on kept
        // rows reach the database.
        countries.forEach {
            countriesDao.updateServers(it.countryCode, it.servers)
        }


        // Runs after the server update, so a country left with no servers is dropped even if it
        // was just inserted.
        countriesDao.deleteCountries(countries.filter { it.servers.isEmpty() })
    }

    fun getCountries(): List<Country> = countriesDao.getAllCountries()

    fun observeCountries(): LiveData<List<Country>> = countriesDao.getAllCountriesLive()

    fun observeFavorites(): LiveData<List<Country>> = countriesDao.getFavoriteCountries()

    /**
     * A null list gives null back. The protocol is TCP when isTCPEnabled is set and UDP
     * otherwise; countries with no servers never pass.
     */
    fun filterByProtocol(countries: List<Country>?): List<Country>? {
        fun hasServerWithProtocol(country: Country, protocol: OpenVPNConnectionProtocol): Boolean {
            return if (country.servers.isNotEmpty()) country.servers.any { it.protocol == protocol } else false
        }

        val protocol = if (preferences.isTCPEnabled) OpenVPNConnectionProtocol.TCP else OpenVPNConnectionProtocol.UDP
        return countries?.filter { hasServerWithProtocol(it, protocol) }
    }

    /**
     * Flips the flag on the passed instance itself before saving it.
     */
    fun toggleFavorite(country: Country) {
        country.isFavorite = !country.isFavorite
        countriesDao.updateCountry(country)
        logInfo( "Toggled favorite value to ${country.isFavorite} for ${country.countryName}")
        Bugsnag.leaveBreadcrumb("Toggled favorite", BreadcrumbType.USER, mapOf("value" to "${country.isFavorite}", "country" to country.countryName))
    }

    fun getCountryByName(countryName: String): Country? = countriesDao.findCountryByName(countryName)
}
