package bridavex.com.clientapisdk;

import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager;
import bridavex.com.clientapisdk.general.entities.Configuration;
import bridavex.com.clientapisdk.general.extensions.ConfigurationExtension;
import bridavex.com.clientapisdk.general.extensions.TokensExtension;
import bridavex.com.clientapisdk.session.entities.Tokens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.BackendServer;

/**
 * The backend stand-in for a test class, and the extensions the app builds the SDK's managers with.
 * Robolectric is the host: Retrofit picks its Android platform when android.os.Build is present.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkBackend {

    protected static final String PASSWORD = "secret-password";
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    protected static BackendServer backend;

    protected final AppTokens tokens = new AppTokens();

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    protected static ConfigurationExtension configuration() {
        return new ConfigurationExtension(new Configuration(backend.authUrl(), backend.apiUrl(), "test-identity"));
    }

    /** Signs a new account up and in through AuthenticationManager; the tokens land in {@link #tokens}. */
    protected String signedIn() {
        String email = "user" + ACCOUNTS.incrementAndGet() + "@example.com";
        AuthenticationManager authentication = new AuthenticationManager(configuration(), tokens);
        authentication.register(email, PASSWORD).andThen(authentication.login(email, PASSWORD)).blockingAwait();
        return email;
    }

    /** Keeps the tokens in memory as the app's repository keeps them in its database. */
    protected static final class AppTokens extends TokensExtension {
        public final List<Tokens> received = new CopyOnWriteArrayList<>();
        public volatile Tokens current;
        public volatile boolean refreshFailed;

        @Override
        public Tokens getTokens() {
            return current;
        }

        @Override
        public void onTokensRefreshed(Tokens tokens) {
            received.add(tokens);
            current = tokens;
        }

        @Override
        public void onTokensRefreshFailed() {
            refreshFailed = true;
        }
    }
}
