/*
 * Declares a Retrofit POST that sends the renew token and its expiry as form fields and emits the
 * Tokens from the response.
 */
package bridavex.com.clientapisdk.session.api;

import io.reactivex.Observable;

import bridavex.com.clientapisdk.session.entities.Tokens;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SessionService {

    @FormUrlEncoded
    @POST ("v1/tokens/renew")
    Observable<Tokens> renewTokens(@Field("renew_token") String renewToken,
                                         @Field("renew_expires_at") String renewExpiresAt);
}
