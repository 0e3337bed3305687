/*
 * Room access to the appTokens table, which holds one row because each TokenEntity has id 1 and
 * inserts replace on conflict.
 */
package com.cyderel.bullguardvpn.tokens

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * DAO for tokens database entry.
 */
@Dao
interface TokenDao {

    @Query("SELECT * FROM appTokens WHERE id = 1")
    fun getToken(): TokenEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertToken(token: TokenEntity)

    /**
     * Removes every row, after which getToken returns null.
     */
    @Query("DELETE FROM appTokens")
    fun deleteAll()
}
