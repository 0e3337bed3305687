/*
 * Registers the app's Koin dependencies: one shared Room database, the DAOs and repositories built
 * from it, a logging chain and the activity-log view model. Singletons are created once on first
 * lookup, while factories build a new instance on every lookup. Database access, users, tokens and
 * countries all go through the one database instance. Logging is resolved in steps: an SLF4J
 * logger feeds ApplicationLogger, which feeds Logger. The log file and ActivityLogViewModel are
 * rebuilt for each injection.
 */
package com.cyderel.bullguardvpn.di

import androidx.room.Room
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.general.components.ApplicationLogger
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.persistance.AppDatabase
import com.cyderel.bullguardvpn.general.persistance.migrations.PreferencesTokenMigration
import com.cyderel.bullguardvpn.general.persistance.migrations.UsersMigration2To3
import com.cyderel.bullguardvpn.general.persistance.migrations.UsersMigration3To4
import com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel
import com.cyderel.bullguardvpn.tokens.AppTokensRepository
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.slf4j.LoggerFactory
import java.io.File
import org.slf4j.Logger as Slf4jLogger

val appModule = module {

    single {
        // Main-thread queries are permitted, and migrations are tried for 2→3 and 3→4. If Room
        // finds no migration path for the on-disk version, the destructive fallback recreates the
        // database and its data is lost.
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

    single { get<AppDatabase>().userDao() }

    single { get<AppDatabase>().tokenDao() }

    single { UserRepository(get()) }

    // Registered only under the TokensExtension type, so consumers must ask for TokensExtension
    // rather than AppTokensRepository.
    single<TokensExtension> { AppTokensRepository(get()) }

    // Countries
    single {
        CountryRepository(
                get<AppDatabase>().countryDao(),
                get()
        )
    }

    // As a single, this resolves ApplicationLogger only once, so later factory instances never
    // reach Logger.
    single<Logger> { Logger(get<ApplicationLogger>()) }

    factory<ApplicationLogger> { ApplicationLogger(get<Slf4jLogger>()) }

    // Each lookup asks LoggerFactory for the logger named "Application".
    factory<Slf4jLogger> { LoggerFactory.getLogger("Application") }

    // Being a factory, every injection gets its own view model with a newly built File.
    factory<ActivityLogViewModel> { ActivityLogViewModel(get<File>()) }

    // Log file stored in the app's private files directory
    factory<File> { File("${androidContext().filesDir}/logs/log.txt") }
}
