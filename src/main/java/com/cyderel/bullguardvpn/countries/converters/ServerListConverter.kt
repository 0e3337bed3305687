/*
 * Lets Room keep a list of LocatedServer in one column by writing it as JSON text with Gson and
 * reading it back.
 */
package com.cyderel.bullguardvpn.countries.converters

import androidx.room.TypeConverter
import com.cyderel.bullguardvpn.connection.servers.LocatedServer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ServerListConverter {
    @TypeConverter
    fun serializeServers(servers: List<LocatedServer>): String = Gson().toJson(servers)

    @TypeConverter
    fun deserializeServers(servers: String): List<LocatedServer> =
        Gson().fromJson(servers, ServerListTypeToken().type)

    /**
     * This subclass keeps the generic list type at runtime, which fromJson needs to build
     * LocatedServer elements.
     */
    private class ServerListTypeToken : TypeToken<List<LocatedServer>>()
}
