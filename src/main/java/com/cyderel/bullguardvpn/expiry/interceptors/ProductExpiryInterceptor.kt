/*
 * Records when user services expire: a successful response's Expires header is converted to
 * milliseconds and stored as preferences.userServicesTimestamp.
 */
package com.cyderel.bullguardvpn.expiry.interceptors

import bridavex.com.clientapisdk.general.entities.Configuration
import bridavex.com.clientapisdk.general.extensions.ConfigurationExtension
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.utilities.DateUtils
import okhttp3.Interceptor
import okhttp3.Response

class ProductExpiryInterceptor(configuration: Configuration, private val preferences: Preferences) :
        ConfigurationExtension(configuration) {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = super.intercept(chain)

        // Failed responses and responses without an Expires header leave the stored timestamp
        // unchanged.
        if (response.isSuccessful) {
            response.header("Expires")?.let {
                preferences.userServicesTimestamp = DateUtils.parseToMillis(it)
            }
        }

        return response
    }
}
