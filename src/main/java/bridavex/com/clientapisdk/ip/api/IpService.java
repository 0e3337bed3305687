package bridavex.com.clientapisdk.ip.api;

import c.a.h_2;

import bridavex.com.clientapisdk.ip.entities.IpInsights;

import f.c.GET;
import f.c.Query;

/**
 * Calls under v1/users/current, so results are for the signed-in user.
 */
public interface IpService {

    /**
     * The ip argument is sent as the ip query parameter.
     */
    @GET("v1/users/current/insights")
    h_2<IpInsights> getInsights (@Query("ip") String ip);;
}
