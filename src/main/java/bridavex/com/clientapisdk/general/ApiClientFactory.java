/*
 * Builds Retrofit clients for the SDK's endpoints from a caller-supplied array of extensions,
 * through one shared singleton. Every public create method first pulls the Configuration out of
 * the extensions and picks the auth or API base URL from it. It then combines a basic Retrofit
 * builder, a Gson converter suited to that client's payloads and an OkHttp client. The OkHttp
 * client always carries 40-second timeouts, a connection-close interceptor and every
 * InterceptorExtension in the array. The session and authentication clients stop there, while the
 * other clients also add a TokenInterceptor last.
 */
package bridavex.com.clientapisdk.general;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import bridavex.com.clientapisdk.authentication.interceptor.TokenInterceptor;
import bridavex.com.clientapisdk.authentication.api.AuthorizationApi;
import bridavex.com.clientapisdk.general.entities.Configuration;
import bridavex.com.clientapisdk.general.extensions.ConfigurationExtension;
import bridavex.com.clientapisdk.general.extensions.Extension;
import bridavex.com.clientapisdk.general.extensions.InterceptorExtension;
import bridavex.com.clientapisdk.general.extensions.TokensExtension;
import bridavex.com.clientapisdk.ip.entities.IpInsights;
import bridavex.com.clientapisdk.servers.api.ServerService;
import bridavex.com.clientapisdk.servers.entities.Location;
import bridavex.com.clientapisdk.servers.entities.ServerBundle;
import bridavex.com.clientapisdk.servers.json.LocationDeserializer;
import bridavex.com.clientapisdk.servers.json.ServerBundleListDeserializer;
import bridavex.com.clientapisdk.session.api.SessionService;
import bridavex.com.clientapisdk.user.api.UserService;
import bridavex.com.clientapisdk.user.entities.Service;
import bridavex.com.clientapisdk.user.json.IpInsightsDeserializer;
import bridavex.com.clientapisdk.user.json.ServiceListDeserializer;

import io.reactivex.schedulers.Schedulers;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ApiClientFactory {

    /**
     * Sole instance; the private constructor blocks any other, and the factory keeps no state, so
     * its create methods can be called in any order.
     */
    public static final ApiClientFactory instance = new ApiClientFactory();

    private GsonConverterFactory createUserServicesConverter() {
        // TypeToken yields the parameterized type List<Service>, so the custom deserializer
        // applies only where that exact type is requested, not to other lists.
        Type listOfServices = TypeToken.getParameterized(List.class, Service.class).getType();
        // Besides the list adapter, fields map from snake_case JSON keys (a field baseUrl reads
        // the key base_url), and dates parse with the pattern year-month-day hour:minute:second.
        return GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(listOfServices, new ServiceListDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create());
    }

    private Retrofit.Builder getBasicRetrofitBuilder(String baseUrl) {
        // RxJava 2 return types subscribe on the io scheduler by default, so blocking network work
        // runs off the caller's thread.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
    }

    private GsonConverterFactory createIpInsightsConverter() {
        // Only IpInsights gets a custom adapter; every other type uses Gson's default mapping with
        // field names unchanged.
        return GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(IpInsights.class, new IpInsightsDeserializer())
                .create());
    }

    private GsonConverterFactory createServerBundlesConverter() {
        Type listOfBundles = TypeToken.getParameterized(List.class, ServerBundle.class).getType();
        // Two adapters: one for the exact type List<ServerBundle> and one for any Location value
        // Gson meets.
        return GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(listOfBundles, new ServerBundleListDeserializer())
                .registerTypeAdapter(Location.class, new LocationDeserializer())
                .create());
    }

    private OkHttpClient.Builder createHttpClientBuilder(Extension[] extensions) {
        // ConnectionCloseInterceptor is added first, so as an application interceptor it is
        // outermost and sees each request before the extension interceptors do.
        OkHttpClient.Builder client = new OkHttpClient().newBuilder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new ConnectionCloseInterceptor());

        // Extensions are added in array order after it; ConfigurationExtension implements
        // InterceptorExtension, so it lands here too and stamps the X-Identity header, while
        // TokensExtension, which is only an Extension, is skipped.
        for (InterceptorExtension interceptor : ArraysKt.filterIsInstance(extensions, InterceptorExtension.class)) {
            client.addInterceptor(interceptor);
        }

        return client;
    }

    private Configuration getConfiguration(Extension[] extensions) {
        // A missing ConfigurationExtension fails here, before any builder is made, since every
        // create method needs its URLs.
        ConfigurationExtension configurationExtension = ClientUtilsKt.findExtension(extensions, ConfigurationExtension.class);
        if (configurationExtension == null) {
            throw new IllegalArgumentException("ConfigurationExtension is not optional and is required for each manager you create");
        }

        return configurationExtension.getConfiguration();
    }

    /**
     * Uses Gson's default converter and adds no TokenInterceptor, so session calls go out with
     * only the extension interceptors.
     */
    public final SessionService createSessionClient(Extension... extensions) {
        Intrinsics.checkParameterIsNotNull(extensions, "extensions");
        return getBasicRetrofitBuilder(this.getConfiguration(extensions).getBaseAPIUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(this.createHttpClientBuilder(extensions).build())
                .build()
                .create(SessionService.class);
    }

    /**
     * Generic client for any Retrofit interface on the API URL; its converter only knows the
     * custom IpInsights adapter.
     */
    public final <T> T createService(Class<T> type, Extension... extensions) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(extensions, "extensions");
        return getBasicRetrofitBuilder(this.getConfiguration(extensions).getBaseAPIUrl())
                .addConverterFactory(this.createIpInsightsConverter())
                .client(this.createHttpClientBuilder(extensions)
                        .addInterceptor(new TokenInterceptor(ClientUtilsKt.findExtension(extensions, TokensExtension.class)))
                        .build())
                .build()
                .create(type);
    }

    /**
     * Targets the auth base URL rather than the API URL, reuses the user-services converter and
     * adds no token interceptor.
     */
    public final AuthorizationApi createAuthenticationClient(Extension... extensions) {
        Intrinsics.checkParameterIsNotNull(extensions, "extensions");
        return getBasicRetrofitBuilder(this.getConfiguration(extensions).getBaseAuthUrl())
                .addConverterFactory(this.createUserServicesConverter())
                .client(this.createHttpClientBuilder(extensions).build())
                .build()
                .create(AuthorizationApi.class);
    }

    /**
     * Same chain as createService but with the user-services converter, fixed to UserService.
     */
    public final UserService createUserClient(Extension... extensions) {
        Intrinsics.checkParameterIsNotNull(extensions, "extensions");
        return getBasicRetrofitBuilder(this.getConfiguration(extensions).getBaseAPIUrl())
                .addConverterFactory(this.createUserServicesConverter())
                .client(this.createHttpClientBuilder(extensions)
                        .addInterceptor(new TokenInterceptor(ClientUtilsKt.findExtension(extensions, TokensExtension.class)))
                        .build())
                .build()
                .create(UserService.class);
    }

    /**
     * Uses the server-bundle converter so a bundle list and its locations go through the custom
     * deserializers.
     */
    public final ServerService createServerBundlesClient(Extension... extensions) {
        Intrinsics.checkParameterIsNotNull(extensions, "extensions");
        return getBasicRetrofitBuilder(this.getConfiguration(extensions).getBaseAPIUrl())
                .addConverterFactory(this.createServerBundlesConverter())
                .client(this.createHttpClientBuilder(extensions)
                        .addInterceptor(new TokenInterceptor(ClientUtilsKt.findExtension(extensions, TokensExtension.class)))
                        .build())
                .build()
                .create(ServerService.class);
    }

    private ApiClientFactory() {
    }
}
