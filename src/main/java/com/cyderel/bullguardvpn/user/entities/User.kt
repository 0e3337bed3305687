/*
 * Models a stored user row whose expiry facts all come from the first service named "VPN". The
 * expired, expiring-soon and formatted-date members all build on that one derived expiration date.
 */
package com.cyderel.bullguardvpn.user.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import bridavex.com.clientapisdk.servers.entities.Location
import bridavex.com.clientapisdk.user.entities.Service
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)

@Entity(tableName = "users")
class User(
        @PrimaryKey
        var id : Int = 1,
        var username: String,
        var password: String,
        var services: MutableList<Service>,
        var email: String,
        var location: Location,
        var quickConnectCountry: Country,
        var autoConnectCountry: Country?
) {
    val expirationDate: Date
        get() {
            val service = services.firstOrNull { it.name == "VPN" }
            // When no service is named "VPN", the date falls back to Date(0), so such a user
            // counts as expired.
            return service?.expirationDate.let { it } ?: Date(0)
        }

    fun isAccountExpired(): Boolean
    {
        return Date().compareTo(expirationDate) > 0
    }

    fun hasNoServices(): Boolean
    {
        return services.isEmpty()
    }

    val formattedExpirationDate: String
    get() = simpleDateFormat.format(expirationDate.time)

    fun willAccountExpireSoon() : Boolean
    {
        val days = DateUtils.daysBetween(expirationDate, Date())

        // Both ends of the range count: a day count of 1 or 7 is soon, while 0 or 8 is not.
        return days in (1L..7L)
    }
}
