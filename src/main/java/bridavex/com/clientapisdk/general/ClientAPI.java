/*
 * Builds one of each manager type from the same extensions when constructed and exposes them
 * through getters; the managers stay fixed for the life of the object.
 */
package bridavex.com.clientapisdk.general;

import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager;
import bridavex.com.clientapisdk.general.extensions.Extension;
import bridavex.com.clientapisdk.ip.managers.IpManager;
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager;
import bridavex.com.clientapisdk.user.managers.UserManager;

import java.util.Arrays;

/**
 * A centralized class to grab the different managers of the API with.
 *
 * @param extensions an array of implementations of [Extension]s that to configure the API with.
 */
public final class ClientAPI {

    private final IpManager ipManager;
    private final UserManager userManager;
    private final ServerBundlesManager serverBundlesManager;
    private final AuthenticationManager authenticationManager;

    public final AuthenticationManager getAuthenticationManager() {
        return this.authenticationManager;
    }

    public final IpManager getIpManager() {
        return this.ipManager;
    }

    public final ServerBundlesManager getServerBundlesManager() {
        return this.serverBundlesManager;
    }

    public final UserManager getUserManager() {
        return this.userManager;
    }

    /**
     * Each manager gets its own shallow copy of the array, so later changes to one array don't
     * reach the others, though the extension objects themselves are shared; a null array fails on
     * extensions.length.
     */
    public ClientAPI(Extension... extensions) {
        this.ipManager = new IpManager(Arrays.copyOf(extensions, extensions.length));
        this.userManager = new UserManager(Arrays.copyOf(extensions, extensions.length));
        this.serverBundlesManager = new ServerBundlesManager(Arrays.copyOf(extensions, extensions.length));
        this.authenticationManager = new AuthenticationManager(Arrays.copyOf(extensions, extensions.length));
    }
}
