/*
 * Room entity for one country row, keyed by country code, holding its server list and a favorite
 * flag. The factory builds one from a server bundle. Equality and hash use only code and name, and
 * the repository's list subtraction and the list diff rely on that.
 */
package com.cyderel.bullguardvpn.countries.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.reactivex.Single
import com.cyderel.bullguardvpn.connection.servers.LocatedServer
import bridavex.com.clientapisdk.servers.entities.ServerBundle

@Entity(tableName = "countries")
class Country(@PrimaryKey
              var countryCode: String,
              var countryName: String,
              var servers: List<LocatedServer>,
              var isFavorite: Boolean) {

    companion object Factory {

        fun createFromBundle(bundle: ServerBundle): Single<Country> {

            // UDP connections come first, then TCP. The combined list becomes the servers, and a
            // new country never starts as a favorite.
            return bundle.getConnectionsFromBundle(ServerBundle.Protocol.UDP)
                    .concatWith(bundle.getConnectionsFromBundle(ServerBundle.Protocol.TCP)).toList().map {
                Country(bundle.identifier, bundle.name, it.map(LocatedServer.Factory::create), false)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Country) {
            other.countryCode == countryCode && other.countryName == countryName
        } else false
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + countryName.hashCode()

        return result
    }
}
