package com.cyderel.bullguardvpn.user.converters

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import bridavex.com.clientapisdk.user.entities.Service

class ServiceListConverter {
    /**
     * Service dates are written and read with this one pattern, the hour on the 24-hour clock.
     */
    private val gson = GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create()

    @TypeConverter
    fun fromServices(services: List<Service>?): String {
        return gson.toJson(services)
    }

    // The literal text "null" is read back as no services
    @TypeConverter
    fun toServices(services: String): List<Service>? {
        return gson.fromJson(if (services == "null") null else services, ServiceListTypeToken().type)
    }

    /**
     * Captures List<Service>, which type erasure would otherwise lose.
     */
    internal class ServiceListTypeToken : TypeToken<List<Service>>()
}
