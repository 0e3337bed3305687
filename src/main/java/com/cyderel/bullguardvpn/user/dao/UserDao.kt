/*
 * Room queries for a users table treated as holding a single user. Every read and column update
 * targets the row with id 1, insert skips a conflicting row, and deleteAll empties the table.
 */
package com.cyderel.bullguardvpn.user.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.user.entities.User
import bridavex.com.clientapisdk.servers.entities.Location
import bridavex.com.clientapisdk.user.entities.Service

@Dao
interface UserDao {
    /**
     * With IGNORE, inserting a row that conflicts with a stored one keeps the old row and drops
     * the new one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(user: User)

    @Query("DELETE FROM USERS")
    fun deleteAll()

    /**
     * Returns 0 on an empty table, which UserRepository.hasUser checks for.
     */
    @Query("SELECT COUNT(1) FROM USERS")
    fun count(): Int

    @Query("SELECT * FROM users WHERE id = 1")
    fun getUser(): User

    /**
     * Room emits a fresh value to observers whenever the users table changes.
     */
    @Query("SELECT * FROM users WHERE id = 1")
    fun observeUser(): LiveData<User>

    @Query("UPDATE users SET quickConnectCountry = :quickConnectCountry WHERE id = 1")
    fun updateQuickConnectCountry(quickConnectCountry: Country)

    @Query("UPDATE users SET autoConnectCountry = :autoConnectCountry WHERE id = 1")
    fun updateAutoConnectCountry(autoConnectCountry: Country?)

    @Query("UPDATE users SET location = :location WHERE id = 1")
    fun updateLocation(location: Location)

    @Query("UPDATE users SET services = :services WHERE id = 1")
    fun updateServices(services: List<Service?>?)
}
