package com.cyderel.bullguardvpn.tokens

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import bridavex.com.clientapisdk.session.entities.Tokens

/**
 * Tokens database entity.
 */
@Entity(tableName = "appTokens")
class TokenEntity (@Embedded val tokens: Tokens) {

    /**
     * This is here because Room requires primary key for every database entity.
     */
    @PrimaryKey
    var id: Int = 1
}
