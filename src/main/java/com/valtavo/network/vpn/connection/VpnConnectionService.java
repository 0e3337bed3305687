/*
 * Android VpnService that starts, runs and tears down a VpnSession and mirrors its status in a
 * foreground notification. onStartCommand picks a profile from the intent or the last connected
 * one. onSuccess then wires up EventBus and the traffic and status listeners, saves the profile,
 * and starts the session on a new thread. Status and byte-count callbacks rebuild the
 * notification. shutdown, run as the session's drop callback, undoes that wiring and stops the
 * service. A VpnStoppedEvent or a revocation disconnects the session, which ends in shutdown.
 */
package com.valtavo.network.vpn.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.VpnService;

import com.valtavo.network.R;
import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.VpnNotificationManager;
import com.valtavo.network.general.entities.OpenVPNConnection;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;
import com.valtavo.network.general.entities.OpenVPNServer;
import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher;
import com.valtavo.network.general.status.connection.ConnectionStatusListener;
import com.valtavo.network.general.status.traffic.TrafficMonitor;
import com.valtavo.network.general.utilities.StatusFormatter;
import com.valtavo.network.notifications.listeners.StatsListener;
import com.valtavo.network.preferences.ServerPreferences;
import com.valtavo.network.vpn.profiles.VpnProfileStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives connection status and traffic stats once onSuccess sets it as the listener of
 * ConnectionStatusDispatcher and TrafficMonitor.
 */
public abstract class VpnConnectionService extends VpnService implements ConnectionStatusListener, StatsListener {

    private final EventBus eventBus = EventBus.getDefault();

    private VpnProfile profile;
    private VpnSession session;

    /**
     * Built on first use by NotificationBuilderProvider and reused for every notification
     * afterwards.
     */
    private final Lazy notificationBuilder = LazyKt.lazy(new NotificationBuilderProvider(this));

    /**
     * Reset to the current time on every status change and passed to the notification builder.
     */
    private long connectionStartTime;
    /**
     * getConnection reads this to decide whether server details are loaded from preferences.
     */
    private OpenVPNConnectionStatus connectionStatus = OpenVPNConnectionStatus.NOT_CONNECTED;

    /**
     * Only receives events while registered; onSuccess registers the service and shutdown
     * unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onVpnStoppedEvent(VpnStoppedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        VpnSession session = this.session;
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Static so the function reference can call it on a given service. It clears the
     * lastConnectedProfile key that onSuccess writes, then reports NOT_CONNECTED, detaches from
     * EventBus and both dispatchers, and stops the foreground state and the service.
     */
    public static final void shutdown(VpnConnectionService service) {
        Context context = service;

        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferences.edit().putString("lastConnectedProfile", null).apply();

        // onStatusChanged calls startForeground through showNotification. Doing it before
        // stopForeground(true) means that call then removes the refreshed notification.
        service.onStatusChanged(OpenVPNConnectionStatus.NOT_CONNECTED);
        service.eventBus.unregister(service);

        TrafficMonitor.clearByteCountListener();

        ConnectionStatusDispatcher.clearListener();

        service.stopForeground(true);
        service.stopSelf();
    }

    @Override
    public final void onStats(long in, long out, long diffIn, long diffOut) {
        // Skips the update unless getConnection().isConnected() is true.
        if (getConnection().isConnected()) {

            String string = getString(R.string.statusline_bytecount);
            Object[] args = new Object[4];

            Resources res = getResources();
            args[0] = StatusFormatter.formatTraffic(in, false, res);

            // The diffs are halved before formatting with the flag true; for example, a diffIn of
            // 4096 becomes 2048.
            long halfIn = diffIn / 2;
            args[1] = StatusFormatter.formatTraffic(halfIn, true, res);

            args[2] = StatusFormatter.formatTraffic(out, false, res);

            long halfOut = diffOut / 2;
            args[3] = StatusFormatter.formatTraffic(halfOut, true, res);

            // Arguments go in the order: in, halved diffIn, out, halved diffOut.
            String bytecountText = String.format(string, args);
            // Passes CONNECTED rather than the stored connectionStatus.
            this.showNotification(bytecountText, OpenVPNConnectionStatus.CONNECTED);
        }
    }

    @Override
    public void onStatusChanged(OpenVPNConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");

        // Every status change, not only a connect, resets the start time shown in the
        // notification.
        long now = System.currentTimeMillis();
        this.connectionStartTime = now;

        this.connectionStatus = connectionStatus;

        String statusText = StatusFormatter.getStatusText(this, connectionStatus);
        this.showNotification(statusText, connectionStatus);
    }

    /**
     * When not connected, returns a connection with no source or server. Otherwise it loads both
     * from ServerPreferences on every call, so each onStats update reads preferences.
     */
    protected final OpenVPNConnection getConnection() {
        if (this.connectionStatus == OpenVPNConnectionStatus.NOT_CONNECTED) {
            OpenVPNConnectionStatus status = this.connectionStatus;
            return new OpenVPNConnection(null, null, status);
        } else {
            OpenVPNConnectionStatus status = this.connectionStatus;
            Context context = this;
            OpenVPNServer server = ServerPreferences.loadServer(context);
            String source = ServerPreferences.getConnectionSource(context);
            return new OpenVPNConnection(source, server, status);
        }
    }

    /**
     * Called when the system revokes the VPN; disconnecting the session invokes its drop callback,
     * which is shutdown.
     */
    @Override
    public void onRevoke() {
        VpnSession session = this.session;
        if (session != null) {
            session.disconnect();
        }

        session = this.session;
        if (session != null) {
            session.isAlive();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile;
        // A start intent carrying the package name plus ".profileUUID" selects that profile.
        // Anything else, including the null intent a sticky restart delivers, falls back to the
        // last connected profile.
        if (intent != null && intent.hasExtra(this.getPackageName() + ".profileUUID")) {
            VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
            Context ctx = this;
            String packageName = this.getPackageName();
            Intrinsics.checkParameterIsNotNull(ctx, "context");
            Intrinsics.checkParameterIsNotNull(packageName, "packageName");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            String profileUUID = intent.getStringExtra(packageName + ".profileUUID");
            // A missing profileVersion defaults to 0.
            int profileVersion = intent.getIntExtra(packageName + ".profileVersion", 0);
            Intrinsics.checkExpressionValueIsNotNull(profileUUID, "profileUUID");
            profile = profileStore.waitForProfile(ctx, profileUUID, profileVersion, 100);
        } else {
            VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
            Context context = this;
            VpnProfile lastProfile = profileStore.getLastConnectedProfile(context);
            if (lastProfile != null) {
                lastProfile.restore(context);
                profile = lastProfile;
            } else {
                profile = null;
            }
        }

        this.profile = profile;
        // A null profile stops only this start id and asks not to be restarted. Success returns
        // START_STICKY, so a restart arrives with a null intent.
        return profile != null ? this.onSuccess(profile, startId) : this.onFailure(startId);
    }

    private final int onSuccess(VpnProfile profile, int startId) {
        // A session still running ends before the new one replaces it: its process stops, and its
        // drop callback runs now, before the listeners below are set again.
        VpnSession previous = this.session;
        if (previous != null) {
            previous.disconnect();
        }

        EventBus eventBus = this.eventBus;
        Intrinsics.checkParameterIsNotNull(eventBus, "receiver$0");
        Intrinsics.checkParameterIsNotNull(this, "subscriber");
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        TrafficMonitor.setByteCountListener(this);

        ConnectionStatusDispatcher.setConnectionStatusListener(this);

        ConnectionStatusDispatcher.dispatchStatus(OpenVPNConnectionStatus.START);


        Context context = this;
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Written here and set back to null by shutdown.
        sharedPreferences.edit().putString("lastConnectedProfile", profile.getUuidString()).apply();

        // The drop callback is bound to this service, so the session's disconnect ends in
        // shutdown.
        VpnSession session = new VpnSession(profile, this, new OnConnectionDroppedRef(this));
        // The session field is assigned only after the thread starts, so getSession can briefly
        // still return the previous, already disconnected session.
        new Thread(new SessionRunnable(session)).start();
        this.session = session;

        return START_STICKY;
    }

    private final int onFailure(int startId) {
        this.stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Each call re-posts the foreground notification under the same id, replacing the previous
     * one. The profile name is null before any profile has been chosen.
     */
    private final void showNotification(String body, OpenVPNConnectionStatus connectionStatus) {
        VpnProfile profile = this.profile;
        String pName = profile != null ? profile.name : null;
        startForeground(
                420,
                ((VpnNotificationManager) this.notificationBuilder.getValue()).buildNotification(pName, body, this.connectionStartTime, connectionStatus)
        );
    }

    protected final VpnSession getSession() {
        return this.session;
    }
}
