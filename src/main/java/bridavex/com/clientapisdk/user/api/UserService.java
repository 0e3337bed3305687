package bridavex.com.clientapisdk.user.api;

import c.a.h_2;

import bridavex.com.clientapisdk.user.entities.Credentials;
import bridavex.com.clientapisdk.user.entities.Service;
import bridavex.com.clientapisdk.user.entities.User;

import d.Unit;

import f.c.Field;
import f.c.FormUrlEncoded;
import f.c.GET;
import f.c.PUT;

import java.util.List;

/**
 * Every endpoint acts on the signed-in user.
 */
public interface UserService {

    @GET("v1/users/current")
    h_2<User> getCurrentUser();

    @GET("v1/users/current/services")
    h_2<List<Service>> getServices();

    @GET("v1/users/current/services/credentials")
    h_2<Credentials> getCredentials();

    /**
     * Sends only the new password as a form field. A successful call returns Unit, not a body.
     */
    @FormUrlEncoded
    @PUT ("v1/users/current")
    h_2<Unit> changePassword(@Field("password") String password);
}
