/*
 * A Room type converter that stores a Country as Gson JSON text and parses it back through a
 * Country TypeToken.
 */
package com.cyderel.bullguardvpn.user.converters

import androidx.room.TypeConverter
import com.cyderel.bullguardvpn.countries.entities.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CountryConverter {
    @TypeConverter
    fun fromCountry(country: Country?) : String {
        // A null country serializes to the text null, which toCountry turns back into null.
        return Gson().toJson(country)
    }

    // The literal text "null" is read back as no country
    @TypeConverter
    fun toCountry(country: String) : Country? {
        return Gson().fromJson(if(country == "null") null else country, CountryTypeToken().type)
    }

    internal class CountryTypeToken : TypeToken<Country>()
}
