/*
 * Wraps UserDao for the single stored user. Saving builds a User with no auto-connect country and
 * inserts it, each setter writes one column, and the reads pass straight through. Changes to the
 * quick connect and auto connect countries are also written to the app log and recorded as Bugsnag
 * user breadcrumbs.
 */
package com.cyderel.bullguardvpn.user.repositories

import androidx.lifecycle.LiveData
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.general.utilities.extensions.logInfo
import com.cyderel.bullguardvpn.user.dao.UserDao
import com.cyderel.bullguardvpn.user.entities.User
import bridavex.com.clientapisdk.servers.entities.Location
import bridavex.com.clientapisdk.user.entities.Service

class UserRepository(private val userDao: UserDao) {
    fun saveUser(email: String, username: String, password: String, location: Location, services: List<Service>, quickConnectCountry: Country) {
        // The services are copied into a mutable list for the User. Because insert ignores
        // conflicts, saving over a conflicting stored row leaves that user unchanged.
        userDao.insert(User(username = username, password = password, services = services.toMutableList(), email = email, location = location, quickConnectCountry = quickConnectCountry, autoConnectCountry = null))
    }

    fun setQuickConnectCountry(quickConnectCountry: Country) {
        userDao.updateQuickConnectCountry(quickConnectCountry)
        logInfo("Quick connect set to " + quickConnectCountry.countryName)
        Bugsnag.leaveBreadcrumb("Quick connect set to ", BreadcrumbType.USER, mapOf("country" to quickConnectCountry.countryName))
    }

    /**
     * Passing null clears auto connect. In that case the log reads "Auto connect set to null" and
     * the breadcrumb's country value is null.
     */
    fun setAutoConnectCountry(country: Country?) {
        userDao.updateAutoConnectCountry(country)
        logInfo("Auto connect set to " + country?.countryName)
        Bugsnag.leaveBreadcrumb("Auto connect set to ", BreadcrumbType.USER, mapOf("country" to country?.countryName))
    }

    fun setLocation(location: Location) {
        userDao.updateLocation(location)
    }

    fun getUser(): User {
        return userDao.getUser()
    }

    fun observeUser(): LiveData<User> {
        return userDao.observeUser()
    }

    fun hasUser(): Boolean {
        // True when at least one row exists in the users table.
        return userDao.count() != 0
    }

    fun setServices(services: List<Service>) {
        userDao.updateServices(services)
    }

}
