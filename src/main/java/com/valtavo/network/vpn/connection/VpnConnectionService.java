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
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base foreground service for a VPN session. It owns the current profile and session, reacts to
 * traffic and status callbacks by updating one foreground notification, and tears everything down
 * through shutdown().
 */
public abstract class VpnConnectionService extends VpnService implements ConnectionStatusListener, StatsListener {

    private final EventBus eventBus = EventBus.getDefault();

    private VpnProfile profile;
    private VpnSession session;

    /**
     * Created on first use, so no notification manager exists until showNotification() runs; the
     * Kotlin lazy default is synchronized, so only one instance is built.
     */
    private final Lazy notificationBuilder = LazyKt.lazy((Function0) new NotificationBuilderProvider(this));

    /**
     * Reset on every status change, so the notification timer counts from the latest transition,
     * not from the first connect.
     */
    private long connectionStartTime;
    private OpenVPNConnectionStatus connectionStatus = OpenVPNConnectionStatus.NOT_CONNECTED;

    /**
     * Delivered on the main thread. Posted by NetworkChangeReceiver when a DISCONNECT_VPN
     * broadcast arrives; a null session means nothing was started.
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
     * Full teardown, reached through the session's onConnectionDropped callback. Clearing
     * lastConnectedProfile stops a later restart without an intent from restoring this profile.
     */
    public static final void shutdown(VpnConnectionService service) {
        VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
        Context context = (Context) service;

        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferences.edit().putString("lastConnectedProfile", null).apply();

        // Runs before stopForeground(true), so the NOT_CONNECTED notification is posted and then
        // removed along with the foreground state.
        service.onStatusChanged(OpenVPNConnectionStatus.NOT_CONNECTED);
        service.eventBus.unregister(service);

        // Detaches the global listeners so the stopped service no longer receives byte counts or
        // status callbacks.
        TrafficMonitor trafficMonitor = TrafficMonitor.INSTANCE;
        TrafficMonitor.clearByteCountListener();

        ConnectionStatusDispatcher dispatcher = ConnectionStatusDispatcher.INSTANCE;
        ConnectionStatusDispatcher.clearListener();

        service.stopForeground(true);
        service.stopSelf();
    }

    @Override
    public final void onStats(long in, long out, long diffIn, long diffOut) {
        if (getConnection().isConnected()) {

            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String string = getString(R.string.statusline_bytecount);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "getString(R.string.statusline_bytecount)");
            Object[] args = new Object[4];


            StatusFormatter statusFormatter = StatusFormatter.INSTANCE;
            Resources res = getResources();
            Intrinsics.checkExpressionValueIsNotNull((Object) res, "resources");
            args[0] = StatusFormatter.formatTraffic(in, false, res);

            StatusFormatter statusFormatter1 = StatusFormatter.INSTANCE;
            // The deltas are halved before formatting, e.g. diffIn 2048 is shown as 1024.
            long half2 = diffIn / (long) 2;
            Resources res1 = getResources();
            Intrinsics.checkExpressionValueIsNotNull((Object) res1, "resources");
            args[1] = StatusFormatter.formatTraffic(half2, true, res1);

            StatusFormatter statusFormatter2 = StatusFormatter.INSTANCE;
            Resources res2 = getResources();
            Intrinsics.checkExpressionValueIsNotNull((Object) res2, "resources");
            args[2] = StatusFormatter.formatTraffic(out, false, res2);

            StatusFormatter statusFormatter3 = StatusFormatter.INSTANCE;
            long half = diffOut / (long) 2;
            Resources res3 = getResources();
            Intrinsics.checkExpressionValueIsNotNull((Object) res3, "resources");
            args[3] = StatusFormatter.formatTraffic(half, true, res3);

            // The format string must take exactly four arguments in this order: total in, rate in,
            // total out, rate out.
            String bytecountText = String.format(string, Arrays.copyOf(args, 4));
            Intrinsics.checkExpressionValueIsNotNull((Object) bytecountText, "java.lang.String.format(format, *args)");
            this.showNotification(bytecountText, OpenVPNConnectionStatus.CONNECTED);
        }
    }

    @Override
    public void onStatusChanged(OpenVPNConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");

        long now = System.currentTimeMillis();
        this.connectionStartTime = now;

        this.connectionStatus = connectionStatus;

        StatusFormatter statusFormatter = StatusFormatter.INSTANCE;
        String statusText = StatusFormatter.getStatusText(this, connectionStatus);
        this.showNotification(statusText, connectionStatus);
    }

    /**
     * When NOT_CONNECTED, source and server are null. Otherwise both are read from preferences on
     * each call.
     */
    protected final OpenVPNConnection getConnection() {
        if (this.connectionStatus == OpenVPNConnectionStatus.NOT_CONNECTED) {
            OpenVPNConnectionStatus status = this.connectionStatus;
            return new OpenVPNConnection(null, null, status);
        } else {
            OpenVPNConnectionStatus status = this.connectionStatus;
            ServerPreferences preferences = ServerPreferences.INSTANCE;
            Context context = (Context) this;
            OpenVPNServer server = ServerPreferences.loadServer(context);
            String source = ServerPreferences.getConnectionSource(context);
            return new OpenVPNConnection(source, server, status);
        }
    }

    @Override
    public void onRevoke() {
        // disconnect() also runs the drop callback, which shuts the whole service down.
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
        VpnProfile success;
        if (intent != null && intent.hasExtra(this.getPackageName() + ".profileUUID")) {
            VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
            Context ctx = (Context) this;
            String packageName = this.getPackageName();
            Intrinsics.checkExpressionValueIsNotNull((Object) packageName, "packageName");
            Intrinsics.checkParameterIsNotNull(ctx, "context");
            Intrinsics.checkParameterIsNotNull(packageName, "packageName");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            String profileUUID = intent.getStringExtra(packageName + ".profileUUID");
            // A missing version extra is read as 0.
            int profileVersion = intent.getIntExtra(packageName + ".profileVersion", 0);
            VpnProfileStore.Companion profileStore2 = profileStore;
            Intrinsics.checkExpressionValueIsNotNull((Object) profileUUID, "profileUUID");
            success = profileStore2.waitForProfile(ctx, profileUUID, profileVersion, 100);
        } else {
            VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
            Context context = (Context) this;
            VpnProfile lastProfile = profileStore.getLastConnectedProfile(context);
            if (lastProfile != null) {
                lastProfile.restore(context);
                success = lastProfile;
            } else {
                success = null;
            }
        }

        this.profile = success;

        success = this.profile;
        // Without a profile the service stops at once instead of running with nothing to connect.
        return success != null ? this.onSuccess(success, startId) : this.onFailure(startId);
    }

    /**
     * Wires listeners, marks the state as START, stores the profile as last connected and starts
     * the session on a worker thread. Returning 1 (START_STICKY) asks the system to restart the
     * service with a null intent.
     */
    private final int onSuccess(VpnProfile profile, int startId) {
        // A session still running ends before the new one replaces it: its process stops, and its
        // drop callback runs now, before the listeners below are set again.
        VpnSession previous = this.session;
        if (previous != null) {
            previous.disconnect();
        }

        EventBus eventBus = this.eventBus;
        Intrinsics.checkExpressionValueIsNotNull(eventBus, "eventBus");
        Intrinsics.checkParameterIsNotNull(eventBus, "receiver$0");
        Intrinsics.checkParameterIsNotNull(this, "subscriber");
        // EventBus throws if a subscriber registers twice, and onStartCommand can run more than
        // once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        TrafficMonitor trafficMonitor = TrafficMonitor.INSTANCE;
        TrafficMonitor.setByteCountListener((StatsListener) this);

        ConnectionStatusDispatcher dispatcher = ConnectionStatusDispatcher.INSTANCE;
        ConnectionStatusDispatcher.setConnectionStatusListener((ConnectionStatusListener) this);

        ConnectionStatusDispatcher.dispatchStatus(OpenVPNConnectionStatus.START);


        VpnProfileStore.Companion profileStore = VpnProfileStore.Companion;
        Context context = (Context) this;
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Read back by onStartCommand when it is restarted without a profile extra.
        sharedPreferences.edit().putString("lastConnectedProfile", profile.getUuidString()).apply();

        // The constructor runs here on the calling thread. The blocking connect() runs on a
        // separate thread.
        VpnSession session = new VpnSession(profile, this, (Function0) (new OnConnectionDroppedRef(this)));
        new Thread((Runnable) (new SessionRunnable(session))).start();
        this.session = session;

        return 1;
    }

    /**
     * stopSelf(startId) stops only if no newer start request has arrived. Returning 2
     * (START_NOT_STICKY) prevents an automatic restart.
     */
    private final int onFailure(int startId) {
        this.stopSelf(startId);
        return 2;
    }

    private final void showNotification(String body, OpenVPNConnectionStatus connectionStatus) {
        VpnProfile profile = this.profile;
        String pName = profile != null ? profile.name : null;
        // A fixed id means each call replaces the same foreground notification instead of adding a
        // new one.
        startForeground(
                420,
                ((VpnNotificationManager) this.notificationBuilder.getValue()).buildNotification(pName, body, this.connectionStartTime, connectionStatus)
        );
    }

    protected final VpnSession getSession() {
        return this.session;
    }

    private static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VpnConnectionService.class), "notificationBuilder", "getNotificationBuilder()Lcom/valtavo/network/notifications/NotificationBuilder;"))};
}
