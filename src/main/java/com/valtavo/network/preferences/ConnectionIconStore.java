/*
 * Persists a resource id for each connection status in the private "preferences" SharedPreferences
 * file, keyed by the status's toString, and reads them back one status at a time. Saving writes
 * all pairs in a single edit.
 */
package com.valtavo.network.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public final class ConnectionIconStore {
    public static final ConnectionIconStore INSTANCE = new ConnectionIconStore();

    private ConnectionIconStore() {
    }

    public static int getConnectionIcon(Context context, OpenVPNConnectionStatus status) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(status, "status");
        // Returns 0 when no icon has been stored for this status.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(status.toString(), 0);
    }

    public static void saveConnectionIcons(Context context, List<? extends Pair<? extends OpenVPNConnectionStatus, Integer>> connectionIcons) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(connectionIcons, "connectionIcons");
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        Iterator it = ((Iterable) connectionIcons).iterator();
        while (it.hasNext()) {
            Pair<? extends OpenVPNConnectionStatus, Integer> pair = (Pair<? extends OpenVPNConnectionStatus, Integer>) it.next();
            OpenVPNConnectionStatus status = (OpenVPNConnectionStatus) pair.component1();
            // Unboxing throws NullPointerException for a pair whose icon is null.
            int icon = (Integer) pair.component2();
            // If a status appears twice, its last pair's icon is the one kept.
            editor.putInt(status.toString(), icon);
        }
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // getConnectionIcon call right after already sees the new values.
        editor.apply();
    }
}
