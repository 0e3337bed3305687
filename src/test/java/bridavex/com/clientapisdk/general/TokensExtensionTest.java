/*
 * Checks that calls using a TokensExtension renew a rejected access token and retry the call, and
 * that a failed renewal ends the session. State is read from the tokens object that SdkBackend
 * fills at sign-in.
 */
package bridavex.com.clientapisdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.ip.entities.IpInsights;
import bridavex.com.clientapisdk.ip.managers.IpManager;
import bridavex.com.clientapisdk.session.entities.InvalidSessionException;
import bridavex.com.clientapisdk.session.entities.Tokens;
import bridavex.com.clientapisdk.user.managers.UserManager;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class TokensExtensionTest extends SdkBackend {

    @Test
    public void staleTokenIsRenewedAndTheCallRetried() {
        signedIn();
        String stale = tokens.current.getAccessToken();
        // The backend now rejects the token issued at login, so the next call must renew it.
        backend.invalidateAccessToken(stale);
        assertTrue(new UserManager(configuration(), tokens).getUserServices().blockingGet().isEmpty());
        // Two token sets: one from login and one from the renewal.
        assertEquals(2, tokens.received.size());
        assertNotEquals(stale, tokens.current.getAccessToken());
    }

    @Test
    public void failedRenewalEndsTheSession() {
        signedIn();
        // Neither token is known to the backend, so the renewal fails.
        tokens.current = new Tokens("stale", "unknown");
        TestObserver<IpInsights> insights = new IpManager(configuration(), tokens).getIpInsights(null).test();
        insights.awaitTerminalEvent(10, TimeUnit.SECONDS);
        insights.assertError(InvalidSessionException.class);
        // The extension is told of the failure, and the call fails with InvalidSessionException.
        assertTrue(tokens.refreshFailed);
    }
}
