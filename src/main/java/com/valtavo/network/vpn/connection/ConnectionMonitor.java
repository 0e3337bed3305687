/*
 * Runs the management link to the openvpn process. openManagement binds a filesystem unix socket
 * before the process starts, and run accepts the one connection the process makes, then reads its
 * lines until the stream ends. Each ">TYPE:argument" line goes to a handler chosen by TYPE, and
 * the handler's replies are written back on the same socket; HOLD is answered here instead. The
 * volatile flags paused, waitingForRelease and shuttingDown are shared between the reader thread
 * and callers of pause, reconnect and disconnect. A five-second timer resumes a held, paused
 * tunnel once the registered policy wants it connected.
 */
package com.valtavo.network.vpn.connection;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.VpnNotificationManager;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;
import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher;
import com.valtavo.network.vpn.connection.auth.AuthCommandHandler;
import com.valtavo.network.vpn.connection.auth.ByteCountCommand;
import com.valtavo.network.vpn.connection.auth.CommandHandler;
import com.valtavo.network.vpn.connection.auth.ProxyCommand;
import com.valtavo.network.vpn.connection.auth.SignatureCommand;
import com.valtavo.network.vpn.connection.auth.StatusLogCommand;
import com.valtavo.network.vpn.connection.auth.TunnelCommand;
import com.valtavo.network.vpn.tunnel.TunnelBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Management side of a session. It listens on the unix socket android.conf names (cacheDir/mgmtsocket),
 * which the openvpn process connects to; reads its ">TYPE:argument" lines and hands them to the handlers
 * in auth, sending their replies; and drives the process with management commands: the start hold is
 * released unless paused, pause restarts it into the hold, disconnect sends SIGINT.
 */
public final class ConnectionMonitor implements Runnable, ConnectionManagement {
    private final VpnProfile profile;
    private final VpnConnectionService service;
    // Descriptors the process sent along with its lines, used in order by PROTECTFD.
    private final LinkedList<FileDescriptor> fileDescriptors = new LinkedList<>();
    /**
     * Bound to the path by openManagement; serverSocket listens on its descriptor, and both are
     * closed once the one client is accepted.
     */
    private LocalSocket listeningSocket;
    private LocalServerSocket serverSocket;
    /**
     * Written only by run's thread and read from other threads; null before accept and after
     * teardown, and send does nothing while it is null.
     */
    private volatile LocalSocket socket;
    /**
     * Built only after accept because it needs the client socket; the same instance answers every
     * NEED-OK line.
     */
    private TunnelCommand tunnelCommand;
    /**
     * Read by the timer's filter through shouldCheckConnection on another thread.
     */
    private volatile ConnectionPolicy policy;
    private volatile boolean shuttingDown;
    private volatile boolean paused;
    /**
     * True from a HOLD line until hold release is sent; pause and reconnect use it to choose
     * between releasing the hold and signalling the process.
     */
    private volatile boolean waitingForRelease;

    public ConnectionMonitor(VpnProfile profile, VpnConnectionService service) {
        this.profile = profile;
        this.service = service;
    }

    /** Starts listening before the process starts; false when the socket cannot be made. */
    public boolean openManagement(Context context) {
        File path = new File(context.getCacheDir(), "mgmtsocket");
        // Binding a unix socket fails when a file already exists at the path, so any old socket
        // file is removed first.
        path.delete();
        try {
            LocalSocket listening = new LocalSocket();
            listening.bind(new LocalSocketAddress(path.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
            // Wrapping the already bound descriptor keeps the listener on the filesystem path; the
            // name constructor of LocalServerSocket would bind in the abstract namespace instead.
            this.serverSocket = new LocalServerSocket(listening.getFileDescriptor());
            this.listeningSocket = listening;
            return true;
        } catch (IOException e) {
            // On failure the fields stay null and the caller gets false.
            return false;
        }
    }

    @Override
    public void run() {
        // Starts as an already disposed handle, so the finally block can dispose it even when
        // accept throws before the timer exists.
        Disposable checks = Disposables.disposed();
        try {
            // Blocks until the process connects; if disconnect closes the listener first, accept
            // throws and run goes straight to its finally block.
            LocalSocket client = this.serverSocket.accept();
            // Only one client is ever served, so the listener is closed as soon as it has been
            // used.
            closeListening();
            this.socket = client;
            this.tunnelCommand = new TunnelCommand(client, new TunnelBuilder(this.profile, this.service), this.fileDescriptors);
            // Covers a disconnect that came while socket was still null: it only closed the
            // listener, so the SIGINT is sent here instead.
            if (this.shuttingDown) {
                send("signal SIGINT\n");
            }
            // Every few seconds a paused tunnel that the policy wants back is resumed.
            checks = Observable.interval(5L, TimeUnit.SECONDS).filter(new ConnectionCheckFilter(this)).subscribe(new ConnectionRetryAction(this));
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Descriptors that arrived with this line are queued in arrival order before the
                // line is handled.
                FileDescriptor[] descriptors = client.getAncillaryFileDescriptors();
                if (descriptors != null) {
                    Collections.addAll(this.fileDescriptors, descriptors);
                }
                processLine(line);
            }
        } catch (IOException ignored) {
            // The process closed the connection, or disconnect closed the socket.
        } finally {
            checks.dispose();
            closeListening();
            // socket is cleared before closing, so isConnected and send on other threads stop
            // using it at once.
            LocalSocket client = this.socket;
            this.socket = null;
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ignored) {
            }
            // The process ended on its own (auth failure, fatal error): the session ends with it.
            VpnSession session = this.service.getSession();
            // When disconnect set shuttingDown, the end was already requested, so the session is
            // not told again.
            if (!this.shuttingDown && session != null) {
                session.disconnect();
            }
        }
    }

    private void processLine(String line) throws IOException {
        // Example: ">BYTECOUNT:100,200" has its colon at index 10, giving the type "BYTECOUNT" and
        // the argument "100,200".
        int colon = line.indexOf(':');
        // Anything else answers a command ("SUCCESS: ...", "ERROR: ...") and needs nothing.
        if (!line.startsWith(">") || colon < 0) {
            return;
        }
        String argument = line.substring(colon + 1);
        CommandHandler handler;
        switch (line.substring(1, colon)) {
            case "HOLD":
                onHold();
                return;
            case "STATE":
                // States that come in while shutting down are not reported.
                handler = new StatusLogCommand(this.shuttingDown);
                break;
            case "BYTECOUNT":
                handler = new ByteCountCommand();
                break;
            case "PASSWORD":
                handler = new AuthCommandHandler(this.profile);
                break;
            case "NEED-OK":
                handler = this.tunnelCommand;
                break;
            case "PROXY":
                handler = new ProxyCommand(this.profile);
                break;
            case "PK_SIGN":
                // PK_SIGN gets the live socket as well as the service and profile.
                handler = new SignatureCommand(this.service, this.socket, this.profile);
                break;
            default:
                // INFO, LOG, FATAL and the like
                return;
        }
        String[] replies = handler.handle(argument);
        LocalSocket client = this.socket;
        // If teardown has already cleared the socket, the replies are dropped.
        if (client != null) {
            VpnNotificationManager.sendCommands(client, replies);
        }
    }

    private void onHold() {
        this.waitingForRelease = true;
        // Asks for state change notifications and a byte count every 2 seconds, as the management
        // protocol defines these commands.
        send("state on\n");
        send("bytecount 2\n");
        if (this.paused) {
            // While paused the hold is kept and the UI is told there is no network; reconnect or
            // the timer releases it later.
            ConnectionStatusDispatcher.dispatchStatus(OpenVPNConnectionStatus.NO_NETWORK);
        } else {
            releaseHold();
        }
    }

    private void releaseHold() {
        this.waitingForRelease = false;
        send("hold release\n");
    }

    private void send(String command) {
        LocalSocket client = this.socket;
        if (client != null) {
            VpnNotificationManager.sendCommands(client, command);
        }
    }

    private void closeListening() {
        try {
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
            if (this.listeningSocket != null) {
                this.listeningSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isConnected() {
        // True only between accept and the end of run.
        return this.socket != null;
    }

    @Override
    public void reconnect(boolean sameNetwork) {
        this.paused = false;
        // A held process only needs releasing; a running one is restarted with SIGUSR1 when the
        // network changed, and left as it is on the same network.
        if (this.waitingForRelease) {
            releaseHold();
        } else if (!sameNetwork) {
            send("signal SIGUSR1\n");
        }
    }

    @Override
    public void pause() {
        this.paused = true;
        // When the process is already held, paused alone keeps it there, so no signal is sent.
        if (!this.waitingForRelease) {
            send("signal SIGUSR1\n");
        }
    }

    @Override
    public void disconnect() {
        this.shuttingDown = true;
        // Without a socket, closing the listener makes a blocked accept throw, which ends run.
        if (this.socket != null) {
            send("signal SIGINT\n");
        } else {
            closeListening();
        }
    }

    @Override
    public void register(ConnectionPolicy policy) {
        this.policy = policy;
    }

    static boolean shouldCheckConnection(ConnectionMonitor monitor) {
        ConnectionPolicy policy = monitor.policy;
        // Example: paused, held, and the policy wants a connection, so the timer calls
        // checkConnection, whose reconnect(true) clears paused and sends hold release.
        return monitor.paused && monitor.waitingForRelease && policy != null && policy.isShouldBeConnected();
    }

    static void checkConnection(ConnectionMonitor monitor) {
        monitor.reconnect(true);
    }
}
