/*
 * Declares a Retrofit GET that fetches IP insights for one address and emits them through an
 * RxJava Observable.
 */
package bridavex.com.clientapisdk.ip.api;

import io.reactivex.Observable;

import bridavex.com.clientapisdk.ip.entities.IpInsights;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IpService {

    @GET("v1/users/current/insights")
    Observable<IpInsights> getInsights(@Query("ip") String ip);
}
