/*
 * Declares Retrofit endpoints for the current user. Three reads return the profile, the service
 * list and the service credentials, and a form-encoded PUT changes the password.
 */
package bridavex.com.clientapisdk.user.api;

import io.reactivex.Observable;

import bridavex.com.clientapisdk.user.entities.Credentials;
import bridavex.com.clientapisdk.user.entities.Service;
import bridavex.com.clientapisdk.user.entities.User;

import kotlin.Unit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;

import java.util.List;

public interface UserService {

    @GET("v1/users/current")
    Observable<User> getCurrentUser();

    @GET("v1/users/current/services")
    Observable<List<Service>> getServices();

    @GET("v1/users/current/services/credentials")
    Observable<Credentials> getCredentials();

    /**
     * The result type is kotlin Unit, so for callers only completion or error carries meaning.
     */
    @FormUrlEncoded
    @PUT ("v1/users/current")
    Observable<Unit> changePassword(@Field("password") String password);
}
