/*
 * Exposes the signed-in user's services and credentials as one-shot Single requests over a REST
 * client. The constructor picks the tokens and retry extensions out of the same extension list
 * that both clients are built from. Every request then passes through withConditions before being
 * narrowed to a Single.
 */
package bridavex.com.clientapisdk.user.managers;

import bridavex.com.clientapisdk.general.ApiClientFactory;
import bridavex.com.clientapisdk.general.ClientUtilsKt;
import bridavex.com.clientapisdk.general.extensions.Extension;
import bridavex.com.clientapisdk.general.extensions.RxRetryExtension;
import bridavex.com.clientapisdk.general.extensions.TokensExtension;
import bridavex.com.clientapisdk.session.api.SessionService;
import bridavex.com.clientapisdk.user.api.UserService;
import bridavex.com.clientapisdk.user.entities.Credentials;
import bridavex.com.clientapisdk.user.entities.Service;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Reads the signed-in user's services and the credentials of those services. Like the other
 * managers, each request applies the token refresh condition first and the retry condition second,
 * then keeps only the first emission.
 */
public final class UserManager {

    private final UserService userClient;
    private final SessionService tokenRefresherClient;
    private final TokensExtension tokensExtension;
    private final RxRetryExtension retryExtension;

    /**
     * findExtension returns the first extension of each type, so later duplicates are ignored. A
     * missing extension leaves its field null, and withConditions then skips that condition.
     */
    public UserManager(Extension... extensions) {
        this.tokensExtension = ClientUtilsKt.findExtension(extensions, TokensExtension.class);
        this.retryExtension = ClientUtilsKt.findExtension(extensions, RxRetryExtension.class);
        // The session client is used only to build the token refresh condition in withConditions.
        this.tokenRefresherClient = ApiClientFactory.instance.createSessionClient(extensions);
        this.userClient = ApiClientFactory.instance.createUserClient(extensions);
    }

    public Single<List<Service>> getUserServices() {
        // firstOrError turns a request that completes without emitting into a
        // NoSuchElementException error instead of an empty result.
        return withConditions(userClient.getServices()).firstOrError();
    }

    public Single<Credentials> getServicesCredentials() {
        return withConditions(userClient.getCredentials()).firstOrError();
    }

    /**
     * The refresh condition wraps the request directly and the retry condition wraps that. A retry
     * therefore resubscribes the whole refresh chain, and the retry condition only sees errors the
     * refresh condition let through.
     */
    private <T> Observable<T> withConditions(Observable<T> request) {
        return ClientUtilsKt.applyRetryCondition(
                ClientUtilsKt.applyRetryCondition(request,
                        tokensExtension != null ? tokensExtension.getTokensRefreshCondition(tokenRefresherClient) : null),
                retryExtension != null ? retryExtension.getRetryCondition() : null);
    }
}
