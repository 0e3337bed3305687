/*
 * A Room type converter that stores a Location as Gson JSON text and parses it back through a
 * Location TypeToken.
 */
package com.cyderel.bullguardvpn.user.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import bridavex.com.clientapisdk.servers.entities.Location

class LocationConverter {
    @TypeConverter
    fun fromLocation(location: Location?) : String {
        // A null location serializes to the text null, which toLocation turns back into null.
        return Gson().toJson(location)
    }

    // The literal text "null" is read back as no location
    @TypeConverter
    fun toLocation(location: String) : Location? {
        return Gson().fromJson(if(location == "null") null else location, LocationTypeToken().type)
    }

    internal class LocationTypeToken : TypeToken<Location>()
}
