/*
 * Answers a signing request by asking the profile to sign the first comma field, then writes the
 * Base64 signature framed by "pk-sig" and "END" straight to the socket. When signing yields
 * nothing, it sends an empty signature block, requests SIGINT and closes the socket. Replies go
 * out directly, so the returned array is always empty.
 */
package com.valtavo.network.vpn.connection.auth;

import android.content.Context;
import android.net.LocalSocket;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.VpnNotificationManager;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import java.util.List;

public final class SignatureCommand implements CommandHandler {

    private final Context context;
    private final LocalSocket socket;
    private final VpnProfile vpnProfile;

    public SignatureCommand(final Context context,
                     final LocalSocket socket,
                     final VpnProfile vpnProfile) {
        this.context = context;
        this.socket = socket;
        this.vpnProfile = vpnProfile;
    }

    @Override
    public String[] handle(final String command) {
        // Limit 0 drops trailing empty fields; only the first field is used.
        final List<String> params = new Regex(",").split(command, 0);

        String b64data = vpnProfile.sign(context, CollectionsKt.first(params));
        // An empty pk-sig block still ends the signature exchange before the interrupt is sent.
        if (b64data == null) {
            VpnNotificationManager.sendCommands(socket, "pk-sig\n", "\nEND\n");
            VpnNotificationManager.sendCommands(socket, "signal SIGINT\n");
            try {
                // Close failures are swallowed because the connection is being abandoned anyway.
                socket.close();
            } catch (Exception ignored) {
            }
        } else {
            VpnNotificationManager.sendCommands(socket, "pk-sig\n", b64data, "\nEND\n");
        }
        return new String[0];
    }

}
