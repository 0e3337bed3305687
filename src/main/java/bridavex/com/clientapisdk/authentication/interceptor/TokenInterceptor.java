/*
 * OkHttp interceptor that stamps every outgoing request with a Basic Authorization header built
 * from the current access token, read from the TokensExtension on each call.
 */
package bridavex.com.clientapisdk.authentication.interceptor;

import bridavex.com.clientapisdk.general.extensions.TokensExtension;
import bridavex.com.clientapisdk.session.entities.Tokens;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class TokenInterceptor implements Interceptor {

    private final TokensExtension tokensExtension;

    public TokenInterceptor(final TokensExtension tokensExtension) {
        this.tokensExtension = tokensExtension;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request originalRequest = chain.request();

        // Both the extension and its tokens may be absent; either case leads to the literal text
        // "null" being sent as the token.
        Tokens tokens = tokensExtension != null ? tokensExtension.getTokens() : null;
        String accessToken = tokens != null ? tokens.getAccessToken() : null;
        if (accessToken == null)
            accessToken = "null";

        // Credentials.basic joins "token" and the access token with a colon and Base64-encodes
        // them; header() replaces any Authorization header already on the request.
        final Request authenticatedRequest = originalRequest.newBuilder()
                .header("Authorization", Credentials.basic("token", accessToken))
                .build();

        return chain.proceed(authenticatedRequest);
    }

}
