/*
 * Runs OpenVPNManager against a real OpenVPNService instance built by Robolectric. The manager's
 * bind is answered with that instance's binder, and connect hands each start request to it
 * directly. Every status the manager publishes is collected in statuses and polled by await.
 * awaitProcesses counts the test JVM's live child processes to follow the openvpn process as it
 * starts and ends. After each test, disconnect runs and the test waits for zero child processes,
 * so no process carries over into the next test.
 */
package com.valtavo.network.vpn.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.valtavo.network.config.OpenVPNConnectionConfiguration;
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.android.ShadowLocalSocket;
import stubs.android.ShadowVpnServiceBuilder;

/** The engine's jobs end to end, with the openvpn stand-in process (stubs/host). */
@RunWith(RobolectricTestRunner.class)
public class OpenVPNManagerTest {
    /**
     * It is filled from the subscription callback, which may run off the test thread, and read by
     * await, hence a copy-on-write list.
     */
    private final List<OpenVPNConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    private Application app;
    private ServiceController<OpenVPNService> service;
    private OpenVPNManager manager;

    @Before
    public void bindManager() {
        app = RuntimeEnvironment.getApplication();
        // The device's own network, 192.168.1.5/24, which stays outside the tunnel.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties lan = new LinkProperties();
        lan.addLinkAddress(new LinkAddress("192.168.1.5/24"));
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setLinkProperties(network, lan);
        }
        // The system's part: the manager binds this service instance, and connect's start request runs on it.
        service = Robolectric.buildService(OpenVPNService.class).create();
        // The binder of this same service instance is registered for the bind, so the manager and
        // the test both drive one service.
        IBinder binder = service.get().onBind(new Intent("com.valtavo.network.general.START_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), binder);
        manager = new OpenVPNManager(app);
        // Lets the bind's connection callback run before the manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        manager.getConnectionObservable().subscribe(connection -> statuses.add(connection.getConnectionStatus()));
    }

    @After
    public void stopProcess() throws InterruptedException {
        // Ends any session a test left running, then waits for its process to exit.
        manager.disconnect();
        awaitNoProcess();
    }

    private Intent connect(String user, String password) {
        List<Pair<OpenVPNConnectionStatus, Integer>> icons = new ArrayList<>();
        for (OpenVPNConnectionStatus status : OpenVPNConnectionStatus.values()) {
            icons.add(new Pair<>(status, android.R.drawable.ic_lock_lock));
        }
        // A loopback address keeps the connection on the test machine.
        manager.connect(new OpenVPNConnectionConfiguration("Sweden", "test", user, password, "127.0.0.1",
                OpenVPNConnectionProtocol.UDP, icons));
        Intent start;
        // Skips started-service intents that lack the package-prefixed profileUUID extra, until
        // the one that carries the profile to connect arrives.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra(app.getPackageName() + ".profileUUID"));
        // The start is handed to the service directly, with start id 1, since nothing else
        // delivers it here.
        service.withIntent(start).startCommand(0, 1);
        return start;
    }

    private void await(OpenVPNConnectionStatus status) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Any earlier occurrence of the status counts as a match, so callers clear the list first
        // when they need a new transition.
        while (!statuses.contains(status)) {
            assertTrue("no " + status + " in " + statuses, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static void awaitNoProcess() throws InterruptedException {
        awaitProcesses(0);
    }

    private static void awaitProcesses(long count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Counts the live child processes of the test JVM, polling every 50 ms for up to 20
        // seconds until the count matches.
        while (ProcessHandle.current().children().filter(ProcessHandle::isAlive).count() != count) {
            assertTrue("openvpn processes other than " + count, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private void connected() throws InterruptedException {
        connect("user", "secret");
        await(OpenVPNConnectionStatus.CONNECTED);
        // Cleared so that later awaits see only statuses that arrive after the connection was
        // established.
        statuses.clear();
    }

    private String notificationText() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // String.valueOf turns a missing text into the string "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void connectReachesConnected() throws InterruptedException {
        connect("user", "secret");
        await(OpenVPNConnectionStatus.CONNECTED);
        assertEquals("Connected", notificationText());
    }

    @Test
    public void emptyCredentialsFailAuth() throws InterruptedException {
        connect("", "");
        // Empty credentials are rejected, and the process ends on its own before any disconnect is
        // called.
        await(OpenVPNConnectionStatus.AUTH_FAILED);
        awaitNoProcess();
    }

    @Test
    public void disconnectStopsProcess() throws InterruptedException {
        connected();
        manager.disconnect();
        await(OpenVPNConnectionStatus.NOT_CONNECTED);
        awaitNoProcess();
        // Besides ending the process, disconnect also stops the service itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void secondStartEndsTheRunningSession() throws InterruptedException {
        Intent start = connect("user", "secret");
        await(OpenVPNConnectionStatus.CONNECTED);
        statuses.clear();
        // The same intent is sent again with start id 2. A new CONNECTED must follow with exactly
        // one process left, so the first session's process has ended.
        service.withIntent(start).startCommand(0, 2);
        await(OpenVPNConnectionStatus.CONNECTED);
        awaitProcesses(1);
    }

    @Test
    public void byteCountShowsInNotification() throws InterruptedException {
        connected();
        long end = System.currentTimeMillis() + 10000;
        // The notification text changes from Connected to the byte-count form once a traffic
        // update arrives. It is polled for up to 10 seconds.
        while (!notificationText().startsWith("↓")) {
            assertTrue(notificationText(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The expected form gives the down total in kB and its rate in bit/s or kbit/s, then the
        // same for up, with a middle dot between the two.
        assertTrue(notificationText(), notificationText().matches("↓ [0-9.]+ kB [0-9.]+ k?bit/s · ↑ [0-9.]+ kB [0-9.]+ k?bit/s"));
    }

    @Test
    public void tunnelRoutesLeaveLocalNetworkOut() throws InterruptedException {
        connected();
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.established;
        assertEquals(Arrays.asList("10.8.0.2/24"), tun.addresses);
        assertEquals(Arrays.asList("10.8.0.1"), tun.dnsServers);
        // The default route is split into smaller blocks so the device's /24 can be cut out. The
        // routes must include the lower /1 half, a /2 of the upper half, and the neighbouring /24
        // and /23 blocks next to the device subnet. No route may fall inside the device subnet or
        // cover the upper half whole as a /1.
        assertTrue(tun.routes.toString(), tun.routes.containsAll(Arrays.asList("0.0.0.0/1", "128.0.0.0/2", "192.168.0.0/24", "192.168.2.0/23")));
        for (String route : tun.routes) {
            assertFalse(route, route.startsWith("192.168.1.") || route.endsWith("/1") && route.startsWith("128"));
        }
        // Being non-null shows that something was sent over the local socket during the session.
        assertNotNull(ShadowLocalSocket.lastSent);
    }

    @Test
    public void notificationCancelDisconnects() throws Exception {
        connected();
        // Only this app can take the cancel action, and no other app can fill in its broadcast.
        PendingIntent cancel = shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent;
        assertTrue(cancel.isImmutable());
        assertEquals(app.getPackageName(), shadowOf(cancel).getSavedIntent().getPackage());
        // Sending the cancel action and draining the looper must end the session as disconnect
        // does: NOT_CONNECTED, no process, and the service stopped by itself.
        cancel.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(OpenVPNConnectionStatus.NOT_CONNECTED);
        awaitNoProcess();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void lostNetworkPausesAndReturnReconnects() throws InterruptedException {
        connected();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The network info is kept so the same network can be restored after the loss.
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network plus a connectivity broadcast should make the service report
        // NO_NETWORK. Restoring the saved info and broadcasting again brings CONNECTED back.
        connectivity.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(OpenVPNConnectionStatus.NO_NETWORK);
        connectivity.setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(OpenVPNConnectionStatus.CONNECTED);
    }

    @Test
    public void sameNetworkAgainKeepsTheTunnel() throws InterruptedException {
        connected();
        // The first broadcast makes the receiver know the network, the second one repeats it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(OpenVPNConnectionStatus.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);  // time enough for a stopped process to end
        // Exactly one process after the wait shows that the repeated broadcast neither left the
        // tunnel without a process nor started a second one.
        awaitProcesses(1);
    }
}
