/*
 * Room migration from version 4 to 5 that copies the access and refresh tokens out of the
 * "preferences" SharedPreferences file into one appTokens row with id 1, then empties that file.
 */
package com.cyderel.bullguardvpn.general.persistance.migrations

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class PreferencesTokenMigration(private val context: Context) : Migration(4, 5) {

    // Moves the tokens from the shared preferences into the appTokens table and clears the preferences.
    override fun migrate(database: SupportSQLiteDatabase) {
        val oldPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // A missing key yields the literal default, which is then stored as that token.
        val accessToken = oldPreferences.getString("accessToken", "Invalid value")
        val refreshToken = oldPreferences.getString("refreshToken", "Invalid value")

        // Room checks the resulting schema against the entities, so these columns must agree with
        // TokenEntity.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS appTokens (id INTEGER NOT NULL, " +
                "accessToken TEXT NOT NULL, refreshToken TEXT NOT NULL, PRIMARY KEY(`id`))"
        )

        database.execSQL(
            "INSERT INTO appTokens (id, accessToken, refreshToken) " +
                "VALUES (1, ?, ?)",
            arrayOf<Any>(accessToken.toString(), refreshToken.toString())
        )

        // Clearing runs last, so if an execSQL call throws, the tokens stay in preferences.
        oldPreferences.edit().clear().apply()
    }
}
