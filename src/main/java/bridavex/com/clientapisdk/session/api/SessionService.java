package bridavex.com.clientapisdk.session.api;

import c.a.h_2;

import bridavex.com.clientapisdk.session.entities.Tokens;

import f.c.Field;
import f.c.FormUrlEncoded;
import f.c.POST;

/**
 * The token and its expiry go form-encoded as plain strings. The caller decides the expiry format.
 */
public interface SessionService {

    @FormUrlEncoded
    @POST ("v1/tokens/renew")
    h_2<Tokens> renewTokens(@Field("renew_token") String renewToken,
                                         @Field("renew_expires_at") String renewExpiresAt);
}
