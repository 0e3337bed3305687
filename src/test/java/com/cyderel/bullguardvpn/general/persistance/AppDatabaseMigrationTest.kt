/*
 * Writes a version-2 database file by hand, with a users row and a countries table, and stores the
 * tokens in the shared preferences. It then lets the app open its database through UserDao from
 * Koin. The user's fields must survive the migrations to version 5, and TokenDao must return the
 * preference tokens.
 */
package com.cyderel.bullguardvpn.general.persistance

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cyderel.bullguardvpn.tokens.TokenDao
import com.cyderel.bullguardvpn.user.dao.UserDao
import org.junit.Assert.assertEquals
import com.cyderel.bullguardvpn.AppTest
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

class AppDatabaseMigrationTest : AppTest() {

    @Test
    fun migrations2To3To4To5KeepTheUserAndTheTokens() {
        val context = RuntimeEnvironment.getApplication()
        // Version 4 kept the tokens in the shared preferences "preferences".
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putString("accessToken", "access-1").putString("refreshToken", "refresh-1").commit()
        // The databases directory may not exist yet in a fresh test app, so it is created before
        // SQLite opens the file.
        val file = context.getDatabasePath("app-database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE users (id INTEGER NOT NULL, username TEXT NOT NULL, password TEXT NOT NULL, " +
                "services TEXT NOT NULL, email TEXT NOT NULL, location TEXT NOT NULL, isAutoConnectCellular INTEGER NOT NULL, " +
                "isAutoConnectWifi INTEGER NOT NULL, quickConnectCountry TEXT NOT NULL, autoConnectCountry TEXT, PRIMARY KEY(id))")
            db.execSQL("CREATE TABLE countries (countryCode TEXT NOT NULL, countryName TEXT NOT NULL, servers TEXT NOT NULL, " +
                "isFavorite INTEGER NOT NULL, PRIMARY KEY(countryCode))")
            // The quick-connect country is a bound argument because its JSON holds quotes. The
            // auto-connect column holds the string 'null', not SQL NULL.
            db.execSQL("INSERT INTO users VALUES (1, 'vpn-user', 'vpn-pass', '[]', 'user@mail.example', " +
                "'{\"latitude\":52,\"longitude\":13}', 0, 1, ?, 'null')",
                arrayOf("{\"countryCode\":\"de\",\"countryName\":\"Germany\",\"servers\":[],\"isFavorite\":false}"))
            // Setting SQLite's user version marks the file as schema 2, and `use` closes it before
            // the app opens the same path.
            db.version = 2
        }

        val koin = GlobalContext.get().koin
        val user = koin.get<UserDao>().getUser()
        // The country code and latitude must be parsed back out of the JSON columns.
        assertEquals(listOf("vpn-user", "vpn-pass", "user@mail.example", "de", 52),
            listOf(user.username, user.password, user.email, user.quickConnectCountry.countryCode, user.location.latitude))
        val tokens = koin.get<TokenDao>().getToken()!!.tokens
        assertEquals(listOf("access-1", "refresh-1"), listOf(tokens.accessToken, tokens.refreshToken))
    }
}
