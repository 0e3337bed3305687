/*
 * Declares Retrofit endpoints for the current user's server bundles: the full list, and one
 * recommended bundle filtered by protocol identifiers.
 */
package bridavex.com.clientapisdk.servers.api;

import io.reactivex.Observable;

import bridavex.com.clientapisdk.servers.entities.ServerBundle;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface ServerService {

    @GET("v1/users/current/servers/bundles")
    Observable<List<ServerBundle>> getServerBundles();

    /**
     * Retrofit sends each list element as its own repeated filters query parameter.
     */
    @GET("v1/users/current/servers/bundles/recommendations")
    Observable<ServerBundle> getRecommendedBundle(
            @Query("filters[technology.identifier][]") List<String> protocols);
}
