package bridavex.com.clientapisdk.authentication.api;

import c.a.Completable;
import c.a.l_2;

import bridavex.com.clientapisdk.session.entities.Tokens;

import f.c.c_2;
import f.c.e_2;
import f.c.o;

public interface AuthorizationApi {

    @e_2
    @o(a = "v1/users")
    Completable createUser(@c_2(a = "username") String username,
                                 @c_2(a = "password") String password);


    /**
     * renew_expires_at takes a date string; AuthenticationManager sends one month ahead as
     * yyyy-MM-dd HH:mm:ss.
     */
    @e_2
    @o(a = "v1/tokens")
    l_2<Tokens> createTokens(@c_2(a = "username") String username,
                                         @c_2(a = "password") String password,
                                         @c_2(a = "renew_expires_at") String tokensExpiryDateFormat);
}
