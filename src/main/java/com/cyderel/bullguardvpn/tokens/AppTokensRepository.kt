/*
 * Keeps the client SDK's tokens in Room through TokenDao: reads return the row with id 1, and
 * refreshed tokens are written over that row.
 */
package com.cyderel.bullguardvpn.tokens

import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.session.entities.Tokens

/**
 * Tokens repository of the application.
 */
class AppTokensRepository(private val appTokensDao: TokenDao) : TokensExtension() {

    override fun getTokens(): Tokens? = appTokensDao.getToken()?.tokens

    override fun onTokensRefreshed(tokens: Tokens) = appTokensDao.insertToken(TokenEntity(tokens))

    /**
     * A failed refresh leaves the stored tokens unchanged.
     */
    override fun onTokensRefreshFailed() {
    }
}
