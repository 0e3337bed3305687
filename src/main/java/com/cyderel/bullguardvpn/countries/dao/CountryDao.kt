/*
 * Room access to the countries table. It reads all rows either once or as LiveData that re-emits
 * when the table changes, inserts, updates and deletes Country rows, replaces one country's
 * servers column, and looks up a country by name.
 */
package com.cyderel.bullguardvpn.countries.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.cyderel.bullguardvpn.connection.servers.LocatedServer
import com.cyderel.bullguardvpn.countries.entities.Country

@Dao
interface CountryDao {
    /**
     * Runs synchronously, so Room by default rejects calling it on the main thread.
     */
    @Query("SELECT * FROM countries")
    fun getAllCountries(): List<Country>

    @Query("SELECT * FROM countries")
    fun getAllCountriesLive(): LiveData<List<Country>>

    @Insert
    fun insertCountries(countries: List<Country>)

    @Query(
        "UPDATE countries " +
                "SET servers = :servers " +
                "WHERE countryCode = :countryCode"
    )
    fun updateServers(countryCode: String, servers: List<LocatedServer>)

    @Update
    fun updateCountry(country: Country)

    @Query(
        "SELECT * FROM countries " +
                "WHERE countryName LIKE :countryName LIMIT 1"
    )
    /**
     * SQLite LIKE is case-insensitive for ASCII, and % or _ in the argument act as wildcards.
     * LIMIT 1 returns a single match, or null when none matches.
     */
    fun findCountryByName(countryName: String): Country?

    @Query(
        "SELECT * FROM countries " +
                "WHERE isFavorite = 1"
    )
    /**
     * Room stores Boolean fields as integers 0 or 1, so this compares with 1.
     */
    fun getFavoriteCountries(): LiveData<List<Country>>

    @Delete
    fun deleteCountries(countries: List<Country>)
}
