/*
 * Rebuilds the users table with the version 3 columns by creating users_new, copying every row,
 * dropping the old table and renaming the new one.
 */
package com.cyderel.bullguardvpn.general.persistance.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object UsersMigration2To3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE users_new (id INTEGER NOT NULL, username TEXT NOT NULL, password TEXT NOT NULL, services TEXT NOT NULL, " +
                "email TEXT NOT NULL, location TEXT NOT NULL, isAutoConnectCellular INTEGER NOT NULL, " +
                "isAutoConnectWifi INTEGER NOT NULL, quickConnectCountry TEXT NOT NULL, " +
                "autoConnectCountry TEXT, PRIMARY KEY(`id`))"
        )

        // The INSERT has no column list, so the SELECT must name columns in exactly the order of
        // users_new; any column absent from the old users table makes the migration fail.
        database.execSQL(
            "INSERT INTO users_new SELECT id, username, password, services, email, location, isAutoConnectCellular, " +
                "isAutoConnectWifi, quickConnectCountry, autoConnectCountry FROM users"
        )

        database.execSQL("DROP TABLE users")

        database.execSQL("ALTER TABLE users_new RENAME TO users")
    }
}
