/*
 * Retrofit declarations for the two form-encoded POST calls behind account creation and token
 * issue; the Completable call reports only success or failure, while the Single call yields the
 * parsed Tokens.
 */
package bridavex.com.clientapisdk.authentication.api;

import io.reactivex.Completable;
import io.reactivex.Single;

import bridavex.com.clientapisdk.session.entities.Tokens;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthorizationApi {

    @FormUrlEncoded
    @POST("v1/users")
    Completable createUser(@Field("username") String username,
                                 @Field("password") String password);


    /**
     * The renew_expires_at field takes a preformatted date string; the caller chooses its format.
     */
    @FormUrlEncoded
    @POST("v1/tokens")
    Single<Tokens> createTokens(@Field("username") String username,
                                         @Field("password") String password,
                                         @Field("renew_expires_at") String tokensExpiryDateFormat);
}
