/*
 * Stores the chosen server and the connection source in the private "preferences" file that the
 * icon store also uses. saveServer writes the IP, the name and the protocol's enum name as three
 * strings, and loadServer rebuilds an OpenVPNServer from them. For that reason loadServer needs
 * saveServer to have run first.
 */
package com.valtavo.network.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.network.general.entities.OpenVPNConnectionProtocol;
import com.valtavo.network.general.entities.OpenVPNServer;

import kotlin.jvm.internal.Intrinsics;

public final class ServerPreferences {
    public static final ServerPreferences INSTANCE = new ServerPreferences();

    private ServerPreferences() {
    }

    public static OpenVPNServer loadServer(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String serverIP = prefs.getString("serverIP", null);
        String name = prefs.getString("serverName", null);
        String protocol = prefs.getString("connectionProtocol", null);
        // Any missing key makes loadServer throw NullPointerException instead of returning null,
        // for example before the first saveServer.
        if (name == null) {
            Intrinsics.throwNpe();
        }
        if (serverIP == null) {
            Intrinsics.throwNpe();
        }
        if (protocol == null) {
            Intrinsics.throwNpe();
        }
        // valueOf needs the exact enum name, which saveServer stores through name(). Any other
        // string throws IllegalArgumentException.
        return new OpenVPNServer(name, serverIP, OpenVPNConnectionProtocol.valueOf(protocol));
    }

    public static void saveServer(Context context, OpenVPNServer server) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(server, "server");
        // All three keys go into one edit, so they are applied together.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("serverIP", server.getServerIP()).putString("serverName", server.getServerName()).putString("connectionProtocol", server.getProtocol().name()).apply();
    }

    public static void saveConnectionSource(Context context, String connectionSource) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(connectionSource, "connectionSource");
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("connectionSource", connectionSource).apply();
    }

    public static String getConnectionSource(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Returns null when no source has been saved.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("connectionSource", null);
    }
}
