/*
 * Lets list diffing match Country rows by country code and decide when a matched row needs
 * redrawing.
 */
package com.cyderel.bullguardvpn.countries.adapters2

import androidx.recyclerview.widget.DiffUtil
import com.cyderel.bullguardvpn.countries.entities.Country

class CountryDiffCallback : DiffUtil.ItemCallback<Country>() {

    override fun areContentsTheSame(oldCountry: Country, newCountry: Country): Boolean {
        // Country equality covers only code and name, so servers and the favorite flag are
        // compared here too.
        return  oldCountry == newCountry && oldCountry.servers == newCountry.servers && oldCountry.isFavorite == newCountry.isFavorite
    }

    override fun areItemsTheSame(oldCountry: Country, newCountry: Country): Boolean {
        return oldCountry.countryCode == newCountry.countryCode
    }
}
