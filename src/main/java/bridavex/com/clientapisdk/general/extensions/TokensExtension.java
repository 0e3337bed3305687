/*
 * Lets the host app supply stored tokens and be told of refresh results, and turns HTTP 401
 * failures into a token renewal. The function from getTokensRefreshCondition maps a stream of
 * errors. A 401 becomes the observable from refreshTokens; any other error is re-emitted as is,
 * which ends the stream. refreshTokens calls the session service's renewTokens and reports the
 * outcome through onTokensRefreshed or onTokensRefreshFailed.
 */
package bridavex.com.clientapisdk.general.extensions;

import bridavex.com.clientapisdk.authentication.date.ExpiryDateFormatter;
import bridavex.com.clientapisdk.session.api.SessionService;
import bridavex.com.clientapisdk.session.entities.InvalidSessionException;
import bridavex.com.clientapisdk.session.entities.Tokens;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.HttpException;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Supplies the saved user tokens and refreshes them when a request is rejected with HTTP 401.
 */
public abstract class TokensExtension implements Extension {

    /** Returns the latest saved user tokens. */
    public abstract Tokens getTokens();

    /** Called when the tokens were successfully refreshed. */
    public abstract void onTokensRefreshed(Tokens tokens);

    /** Called when the tokens failed to refresh. */
    public abstract void onTokensRefreshFailed();

    public final Function<Observable<Throwable>, ObservableSource<Object>> getTokensRefreshCondition(final SessionService tokensRefresherClient) {
        Intrinsics.checkParameterIsNotNull(tokensRefresherClient, "tokensRefresherClient");
        return (Function) new Function<Observable<Throwable>, Observable<Object>>() {
            public final Observable<Object> apply(Observable<Throwable> errors) {
                Intrinsics.checkParameterIsNotNull(errors, "errors");
                return errors.flatMap((Function) (new Function<Throwable, Observable<?>>() {
                    public final Observable apply(Throwable error) {
                        Intrinsics.checkParameterIsNotNull(error, "error");
                        Observable result;
                        // Only an HttpException with code 401 counts; a 403 or a network error
                        // goes to the error branch.
                        boolean isInvalidSession = error instanceof HttpException &&
                                ((HttpException) error).code() == 401;

                        if (isInvalidSession) {
                            // A value emitted here asks the receiver, such as
                            // Observable.retryWhen, to resubscribe; a failed refresh errors with
                            // InvalidSessionException instead, ending the retries.
                            result = TokensExtension.this.refreshTokens(tokensRefresherClient);
                        } else {
                            result = Observable.error(error);
                        }

                        return result;
                    }
                }));
            }
        };
    }

    final Observable<Unit> refreshTokens(SessionService tokensRefresherClient) {
        // A new formatter per call, so no SimpleDateFormat instance is shared across threads;
        // Locale.US keeps the output independent of the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String expiryDate = ExpiryDateFormatter.instance.formatOneMonthAhead(dateFormatter);
        Tokens tokens = this.getTokens();

        // With no saved tokens, the refresh token sent is null.
        return tokensRefresherClient.renewTokens(tokens != null ? tokens.getRefreshToken() : null, expiryDate)
                .onErrorResumeNext((Function) (new Function<Throwable, ObservableSource<? extends Tokens>>() {
                    // Any renewal error, whatever its kind, triggers onTokensRefreshFailed and is
                    // replaced by InvalidSessionException.
                    public final Observable<Tokens> apply(Throwable it) {
                        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                        TokensExtension.this.onTokensRefreshFailed();
                        return Observable.error(new InvalidSessionException());
                    }
                }))
                .map((Function) (new Function() {
                    // Bridge for the raw Function: casts to Tokens and calls the typed overload
                    // below, which Java picks as the more specific match, then emits Unit.
                    public Object apply(Object value) {
                        Tokens refreshedTokens = (Tokens) value;
                        apply(refreshedTokens);
                        return Unit.INSTANCE;
                    }

                    public final void apply(final Tokens it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        TokensExtension.this.onTokensRefreshed(it);
                    }
                }));
    }
}
