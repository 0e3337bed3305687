/*
 * Holds the settings for one OpenVPN connection: display name, source, credentials, server
 * address, protocol and a list pairing each status with an icon. The constructor rejects null
 * arguments and any icon list that leaves a connection status without an entry, so every instance
 * it builds covers all statuses. getServer packs name, address and protocol into a new
 * OpenVPNServer. parseConfigurationString hands the instance to ConfigFileBuilder to render the
 * configuration text.
 */
package com.valtavo.network.config;

import android.content.Context;

import com.valtavo.network.general.entities.OpenVPNConnectionProtocol;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;
import com.valtavo.network.general.entities.OpenVPNServer;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class OpenVPNConnectionConfiguration {
    private final String name;
    private final String source;
    private final String username;
    private final String password;
    private final String serverIP;
    private final OpenVPNConnectionProtocol connectionProtocol;
    private final List<Pair<OpenVPNConnectionStatus, Integer>> connectionIcons;
    /**
     * Starts false, and the constructor leaves it unset.
     */
    private boolean killSwitchEnabled;

    public OpenVPNConnectionConfiguration(String name, String source, String username, String password, String serverIP, OpenVPNConnectionProtocol connectionProtocol, List<? extends Pair<? extends OpenVPNConnectionStatus, Integer>> connectionIcons) {
        try {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(source, "source");
            Intrinsics.checkParameterIsNotNull(username, "username");
            Intrinsics.checkParameterIsNotNull(password, "password");
            Intrinsics.checkParameterIsNotNull(serverIP, "serverIP");
            Intrinsics.checkParameterIsNotNull(connectionProtocol, "connectionProtocol");
            Intrinsics.checkParameterIsNotNull(connectionIcons, "connectionIcons");
            this.name = name;
            this.source = source;
            this.username = username;
            this.password = password;
            this.serverIP = serverIP;
            this.connectionProtocol = connectionProtocol;
            // The list is stored by reference; the cast only widens the generic type.
            this.connectionIcons = (List<Pair<OpenVPNConnectionStatus, Integer>>) (List) connectionIcons;
            // Validation runs after the fields are assigned, because it reads
            // this.connectionIcons.
            if (!areConnectionIconsValid()) {
                throw new IllegalArgumentException("Connection icons map must have every possible status as a key");
            }
        } catch (Throwable throwable) {
            // Any exception, including the IllegalArgumentException above, passes through
            // unchanged.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Collects the first element of each pair, then checks that every enum constant appears among
     * them. Duplicates and extra entries are accepted, while an empty list fails whenever the enum
     * has constants. Example: with statuses A, B and C and pairs only for A and C, containsAll
     * misses B and returns false.
     */
    private final boolean areConnectionIconsValid() {
        Iterable icons = this.connectionIcons;
        Collection statuses = new ArrayList(CollectionsKt.collectionSizeOrDefault(icons, 10));
        Iterator it = icons.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            statuses.add((OpenVPNConnectionStatus) ((Pair) item).getFirst());
        }
        return statuses.containsAll(ArraysKt.toList(OpenVPNConnectionStatus.values()));
    }

    public final List<Pair<OpenVPNConnectionStatus, Integer>> getConnectionIcons() {
        return this.connectionIcons;
    }

    public final OpenVPNConnectionProtocol getConnectionProtocol() {
        return this.connectionProtocol;
    }

    public final boolean getKillSwitchEnabled() {
        return this.killSwitchEnabled;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPassword() {
        return this.password;
    }

    /**
     * A new OpenVPNServer is built on each call.
     */
    public final OpenVPNServer getServer() {
        return new OpenVPNServer(this.name, this.serverIP, this.connectionProtocol);
    }

    public final String getServerIP() {
        return this.serverIP;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getUsername() {
        return this.username;
    }

    /**
     * Needs a Context because the builder reads its XSLT template from the app's assets.
     */
    public final String parseConfigurationString(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return ConfigFileBuilder.INSTANCE.generateConfig(context, this);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}
