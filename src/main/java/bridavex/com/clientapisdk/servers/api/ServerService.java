package bridavex.com.clientapisdk.servers.api;

import c.a.h_2;

import bridavex.com.clientapisdk.servers.entities.ServerBundle;

import f.c.GET;
import f.c.Query;

import java.util.List;

/**
 * Both calls are scoped to the current user.
 */
public interface ServerService {

    @GET("v1/users/current/servers/bundles")
    h_2<List<ServerBundle>> getServerBundles();

    /**
     * Returns one bundle. Each protocol in the list is sent as its own
     * filters[technology.identifier][] parameter.
     */
    @GET("v1/users/current/servers/bundles/recommendations")
    h_2<ServerBundle> getRecommendedBundles(
            @Query("filters[technology.identifier][]") List<String> protocols);
}
