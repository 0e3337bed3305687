/*
 * Checks sign-up and login of AuthenticationManager against the test backend. Errors come back as
 * the Throwable returned by blockingGet, and their HTTP codes are checked.
 */
package bridavex.com.clientapisdk.authentication;

import static org.junit.Assert.assertEquals;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager;

import org.junit.Test;

import retrofit2.HttpException;

public class AuthenticationManagerTest extends SdkBackend {

    @Test
    public void signUpTakesAnEmailOnce() {
        AuthenticationManager authentication = new AuthenticationManager(configuration(), tokens);
        authentication.register("new@example.com", PASSWORD).blockingAwait();
        // The second sign-up with the same email fails with HTTP 409.
        assertEquals(409, ((HttpException) authentication.register("new@example.com", PASSWORD).blockingGet()).code());
    }

    @Test
    public void logInHandsTheTokensToTheExtension() {
        String email = signedIn();
        assertEquals(1, tokens.received.size());
        HttpException wrong = (HttpException) new AuthenticationManager(configuration(), tokens)
                .login(email, "wrong-password").blockingGet();
        assertEquals(401, wrong.code());
        // The failed login gets 401 and hands the extension no tokens, so the count from signedIn
        // stays at 1.
        assertEquals(1, tokens.received.size());
    }
}
