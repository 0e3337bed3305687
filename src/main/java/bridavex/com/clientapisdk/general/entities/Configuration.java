/*
 * Immutable holder of the auth base URL, the API base URL and the identity token; the constructor
 * rejects null for each of the three, so the getters never return null.
 */
package bridavex.com.clientapisdk.general.entities;

import kotlin.jvm.internal.Intrinsics;

public final class Configuration {

    private final String baseAuthUrl;
    private final String baseAPIUrl;
    private final String xIdentityToken;

    public final String getBaseAPIUrl() {
        return this.baseAPIUrl;
    }

    public final String getBaseAuthUrl() {
        return this.baseAuthUrl;
    }

    public final String getXIdentityToken() {
        return this.xIdentityToken;
    }

    /**
     * Argument order is auth URL, then API URL, then token; swapping the two URL strings is not
     * caught.
     */
    public Configuration(String baseAuthUrl, String baseAPIUrl, String xIdentityToken) {
        Intrinsics.checkParameterIsNotNull(baseAuthUrl, "baseAuthUrl");
        Intrinsics.checkParameterIsNotNull(baseAPIUrl, "baseAPIUrl");
        Intrinsics.checkParameterIsNotNull(xIdentityToken, "xIdentityToken");
        this.baseAuthUrl = baseAuthUrl;
        this.baseAPIUrl = baseAPIUrl;
        this.xIdentityToken = xIdentityToken;
    }
}
