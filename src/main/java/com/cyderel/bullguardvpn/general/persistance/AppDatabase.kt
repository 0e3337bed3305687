/*
 * Declares the Room database that stores User, Country and TokenEntity rows and exposes one DAO
 * per entity through abstract methods that Room implements. The listed converters let Room store
 * field types it cannot persist directly. Its schema version is 5, the end version of
 * PreferencesTokenMigration, so raising it needs a further migration step.
 */
package com.cyderel.bullguardvpn.general.persistance

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.cyderel.bullguardvpn.countries.converters.ServerListConverter
import com.cyderel.bullguardvpn.countries.dao.CountryDao
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.tokens.TokenDao
import com.cyderel.bullguardvpn.tokens.TokenEntity
import com.cyderel.bullguardvpn.user.converters.CountryConverter
import com.cyderel.bullguardvpn.user.converters.LocationConverter
import com.cyderel.bullguardvpn.user.converters.ServiceListConverter
import com.cyderel.bullguardvpn.user.dao.UserDao
import com.cyderel.bullguardvpn.user.entities.User

@Database(
    entities = [User::class, Country::class, TokenEntity::class],
    version = 5
)
@TypeConverters(
    CountryConverter::class,
    ServerListConverter::class,
    ServiceListConverter::class,
    LocationConverter::class
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun tokenDao(): TokenDao
    abstract fun countryDao(): CountryDao
}
