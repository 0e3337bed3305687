/*
 * Rebuilds users with the same create, copy, drop and rename steps as UsersMigration2To3, but
 * without isAutoConnectCellular and isAutoConnectWifi, so those stored values are discarded.
 */
package com.cyderel.bullguardvpn.general.persistance.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object UsersMigration3To4 : Migration(3, 4) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE users_new (id INTEGER NOT NULL, username TEXT NOT NULL, password TEXT NOT NULL, services TEXT NOT NULL, " +
                "email TEXT NOT NULL, location TEXT NOT NULL, " +
                "quickConnectCountry TEXT NOT NULL, " +
                "autoConnectCountry TEXT, PRIMARY KEY(`id`))"
        )

        database.execSQL(
            "INSERT INTO users_new SELECT id, username, password, services, email, location, quickConnectCountry, " +
                "autoConnectCountry FROM users"
        )

        // Dropping happens only after the copy, so the rename cannot clash with an existing users
        // table.
        database.execSQL("DROP TABLE users")

        database.execSQL("ALTER TABLE users_new RENAME TO users")
    }
}
