package com.valtavo.network.vpn.connection;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.config.OpenVPNConnectionConfiguration;
import com.valtavo.network.general.entities.OpenVPNConnection;
import com.valtavo.network.vpn.profiles.VpnProfileStore;

import kotlin.jvm.internal.Intrinsics;

/**
 * A public facade for an ui class that will run th OpenVPN service.
 * Note: as the facade will bind to a an existing or new service if the openVpnService, it is necessary to unbind from the service
 */
public abstract class BaseOpenVPNManager {
    /**
     * Static, so all manager instances share it and see the latest connection pushed by the
     * service.
     */
    static final BehaviorSubject<OpenVPNConnection> connectionSubject;
    private final VpnProfileStore profileStore;
    OpenVPNService.LocalBinder binder;
    private final Context appContext;
    private final ManagerServiceConnection serviceConnection;

    static {
        connectionSubject = BehaviorSubject.create();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The action must match the one
     * OpenVPNService.onBind checks before it returns its LocalBinder.
     */
    private final void bindVpnService() {
        Intent intent = new Intent(this.appContext, OpenVPNService.class);
        intent.setAction("com.valtavo.network.general.START_SERVICE");
        this.appContext.bindService(intent, this.serviceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns application context
     *
     * @return the application context
     */
    protected final Context getContext() {
        return this.appContext;
    }

    /**
     * Applies a new OpenVPNConnectionConfiguration
     *
     * @param connectionConfiguration the new configuration
     */
    public abstract void applyConfiguration(OpenVPNConnectionConfiguration connectionConfiguration);

    /**
     * Binding starts here, and binder stays null until onServiceConnected runs. Callers must call
     * unbind when done.
     */
    public BaseOpenVPNManager(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.appContext = context;
        this.profileStore = VpnProfileStore.Companion.getStore(this.appContext);
        this.serviceConnection = new ManagerServiceConnection(this);
        this.bindVpnService();
    }

    /**
     * Connects using the provided connection configuration
     *
     * @param connectionConfiguration the connection configuration
     */
    public final void connect(OpenVPNConnectionConfiguration connectionConfiguration) {
        try {
            Intrinsics.checkParameterIsNotNull(connectionConfiguration, "connectionConfiguration");
            OpenVPNConnection connection = getCurrentConnection();
            boolean active;
            if (connection != null) {
                active = connection.isActive();
            } else {
                active = false;
            }
            // If the current connection is active and disconnect() returns true, the call restarts
            // from the top instead of continuing.
            if ((active) && this.disconnect()) {
                this.connect(connectionConfiguration);
                return;
            }
            // The configuration is stored before the profile import, so it is saved even when
            // import returns null and nothing is started.
            this.applyConfiguration(connectionConfiguration);
            VpnProfile profile = this.profileStore.importProfile(this.appContext, connectionConfiguration);
            if (profile != null) {
                profile.save(this.appContext);
                // Rebinds because disconnect() unbinds.
                this.bindVpnService();
                Context context = this.appContext;
                Intent intent = new Intent(context, OpenVPNService.class);
                String packageName = context.getPackageName();
                // Extra keys are prefixed with the package name and carry the profile UUID and
                // version.
                intent.putExtra(packageName + ".profileUUID", profile.uuid.toString());
                intent.putExtra(packageName + ".profileVersion", profile.version);
                // A service started this way must call startForeground soon after starting.
                ContextCompat.startForegroundService(context, intent);
            }
        } catch (Throwable throwable) {
            // Throws the original throwable unwrapped, checked ones included.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Disconnects the OpenVPN VPN connection
     *
     * @return true if could disconnect, false otherwise
     */
    public final boolean disconnect() {
        // unbind() does not clear binder, so the last binder is still used. If no service was ever
        // connected, the result is false.
        this.unbind();
        OpenVPNService.LocalBinder localBinder = this.binder;
        return localBinder != null ? localBinder.disconnect() : false;
    }

    /**
     * Returns a RxJava Observable that will emit OpenVPNConnection states
     *
     * @return RxJava Observable with OpenVPNConnection states
     */
    public final Observable<OpenVPNConnection> getConnectionObservable() {
        // ConnectionStatusRef is passed as a function from a connection to its status. Observers
        // receive items on Schedulers.io().
        return connectionSubject.distinctUntilChanged(new FunctionAdapter(ConnectionStatusRef.CONNECTION_STATUS)).observeOn(Schedulers.io());
    }

    /**
     * Returns the current connection
     *
     * @return the current connection
     */
    public final OpenVPNConnection getCurrentConnection() {
        return BaseOpenVPNManager.connectionSubject.getValue();
    }

    /**
     * Unbinds from the service
     */
    public final void unbind() {
        try {
            // unbindService throws IllegalArgumentException when not bound; ignoring it makes
            // repeated unbind calls harmless.
            this.appContext.unbindService(this.serviceConnection);
        } catch (IllegalArgumentException ignored) {

        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked and the throwable leaves as is. The return
        // type lets callers write throw.
        throw (T) thrown;
    }
}
