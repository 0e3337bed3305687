/*
 * Owns one OpenVPN run: a ConnectionMonitor for the management connection, a thread for the
 * openvpn process, and a NetworkChangeReceiver registered on the service. connect runs on its own
 * thread via SessionRunnable. It opens management first and only then starts the monitor thread,
 * the process thread and the receiver; if opening fails, it disconnects at once. disconnect
 * unregisters the receiver, tells the monitor to disconnect, and then calls onConnectionDropped.
 */
package com.valtavo.network.vpn.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.utilities.ExecutableExtractor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class VpnSession {

    private final ConnectionMonitor monitor;
    private Thread thread;
    private Runnable runnable;

    private NetworkChangeReceiver receiver;

    private final VpnConnectionService service;
    private final Function0<Unit> onConnectionDropped;

    /**
     * Reflects only the monitor's view, not whether the process thread is still running.
     */
    public final boolean isAlive() {
        return this.monitor.isConnected();
    }

    public final void disconnect() {
        Context context = this.service;
        // receiver stays null until connect succeeds. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so a repeated disconnect
        // is tolerated.
        BroadcastReceiver receiver = this.receiver;
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Stops the openvpn process through its management connection.
        this.monitor.disconnect();

        // Runs on every disconnect, including after a failed connect; for VpnConnectionService it
        // is shutdown.
        this.onConnectionDropped.invoke();
        this.runnable = null;
    }

    public VpnSession(VpnProfile profile, VpnConnectionService context, Function0<Unit> onConnectionDropped) {
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(context, "context");

        Intrinsics.checkParameterIsNotNull(onConnectionDropped, "onConnectionDropped");
        // prepareSession runs here in the constructor, on the caller's thread, not later in
        // connect.
        ConnectionMonitor monitor = new ConnectionMonitor(profile, context);
        profile.prepareSession(context);
        this.service = context;
        this.onConnectionDropped = onConnectionDropped;
        this.monitor = monitor;
    }

    public static final void connect(VpnSession session) {
        // openManagement must succeed before any thread or receiver is started.
        if (session.monitor.openManagement(session.service)) {
            Thread monitorThread = new Thread(session.monitor);
            monitorThread.start();
            String dataDirectory = session.service.getApplicationInfo().nativeLibraryDir;
            String[] command = ExecutableExtractor.INSTANCE.getOpenVpnCommand(session.service);
            // The process runnable gets the command from ExecutableExtractor and the native
            // library directory as its second argument.
            session.runnable = new OpenVpnProcessRunnable(command, dataDirectory);
            Thread processThread = new Thread(session.runnable);
            processThread.start();
            session.thread = processThread;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("com.valtavo.network.general.DISCONNECT_VPN");
            // The receiver drives the monitor as its ConnectionManagement and registers itself as
            // the monitor's policy in its constructor.
            session.receiver = new NetworkChangeReceiver(session.monitor);
            // Registered without export flags: this androidx.core has no RECEIVER_NOT_EXPORTED (a
            // target below 34 needs none), so delivery is not limited to the system and this app.
            session.service.registerReceiver(session.receiver, filter);
        } else {
            session.disconnect();
        }

    }
}
