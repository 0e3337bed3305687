/*
 * Turns each country picked in the list into a ServerSelector tagged "COUNTRY LIST", for use in
 * RxJava map calls.
 */
package com.cyderel.bullguardvpn.connection.fragments

import io.reactivex.functions.Function

import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.countries.entities.Country

internal object CountrySelectionMapper : Function<Country, ServerSelector> {
  override fun apply(country: Country) = country.toConnectionRequest()
  private fun Country.toConnectionRequest() = ServerSelector(this, "COUNTRY LIST")
}
