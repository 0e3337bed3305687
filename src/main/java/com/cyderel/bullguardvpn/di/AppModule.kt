package com.cyderel.bullguardvpn.di

import androidx.room.Room
import com.cyderel.bullguardvpn.countries.repositories.CountriesRepository
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.persistance.AppDatabase
import com.cyderel.bullguardvpn.general.persistance.migrations.PreferencesTokenMigration
import com.cyderel.bullguardvpn.general.persistance.migrations.UsersMigration2To3
import com.cyderel.bullguardvpn.general.persistance.migrations.UsersMigration3To4
import com.cyderel.bullguardvpn.tokens.AppTokensRepository
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module

val appModule = module {

    bean {
        // Migrations 2→3, 3→4 and the token migration are tried first; a version change with no
        // registered path wipes and rebuilds the database rather than failing. DAO calls may also
        // run on the main thread.
        Room.databaseBuilder(androidContext(), AppDatabase::class.java, "app-database")
            .allowMainThreadQueries()
            .addMigrations(
                UsersMigration2To3,
                UsersMigration3To4,
                PreferencesTokenMigration(get())
            )
            .fallbackToDestructiveMigration()
            .build()
    }

    bean { get<AppDatabase>().userDao() }

    bean { get<AppDatabase>().generalDao() }

    bean { UserRepository(get()) }

    // Bound under TokensExtension, so code asking for that interface receives this repository.
    bean<TokensExtension> { AppTokensRepository(get()) }

    // Countries
    bean {
        val preferences: Preferences = get()
        CountriesRepository(
                get<AppDatabase>().countryDao(),
                preferences
        )
    }
}
