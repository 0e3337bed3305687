/*
 * Logs in and registers users through the authorization API client. Login asks for tokens that
 * expire one month ahead and passes them to an optional TokensExtension, which the header
 * interceptor later reads. The same extensions array configures both the extension lookup and the
 * API client.
 */
package bridavex.com.clientapisdk.authentication.managers;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

import bridavex.com.clientapisdk.authentication.api.AuthorizationApi;
import bridavex.com.clientapisdk.authentication.date.ExpiryDateFormatter;
import bridavex.com.clientapisdk.general.ApiClientFactory;
import bridavex.com.clientapisdk.general.ClientUtilsKt;
import bridavex.com.clientapisdk.general.extensions.Extension;
import bridavex.com.clientapisdk.general.extensions.TokensExtension;
import bridavex.com.clientapisdk.session.entities.Tokens;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AuthenticationManager {

    private final AuthorizationApi authorizationClient;
    private final TokensExtension tokensExtension;

    public AuthenticationManager(Extension... extensions) {
        // May yield null when no TokensExtension is among the extensions; login checks for that
        // before using it.
        this.tokensExtension = ClientUtilsKt.findExtension(extensions, TokensExtension.class);

        this.authorizationClient = ApiClientFactory.instance.createAuthenticationClient(extensions);
    }

    public Completable login(final String email, final String password) {
        // A new formatter per call, with Locale.US fixing the digits and calendar, e.g.
        // "2024-03-05 14:00:00" style output.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final String expiry = ExpiryDateFormatter.instance.formatOneMonthAhead(format);

        return authorizationClient.createTokens(email, password, expiry)
                .doOnSuccess((Consumer<Tokens>) tokens -> {
                    if (tokensExtension != null)
                        tokensExtension.onTokensRefreshed(tokens);
                })
                .ignoreElement();
    }

    public Completable register(final String email, final String password) {
        // Registration does not log in; no tokens are stored here.
        return authorizationClient.createUser(email, password);
    }

}
