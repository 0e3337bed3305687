/*
 * Carries the Configuration that the client factory reads URLs from and, as an interceptor, sets
 * each request's X-Identity header to the configuration's identity token.
 */
package bridavex.com.clientapisdk.general.extensions;

import bridavex.com.clientapisdk.general.entities.Configuration;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigurationExtension implements InterceptorExtension {

    private final Configuration configuration;

    public final Configuration getConfiguration() {
        return this.configuration;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        // header() replaces any X-Identity already on the request rather than adding a second one.
        Request identifiedRequest = chain.request().newBuilder()
                .header("X-Identity", this.configuration.getXIdentityToken())
                .build();

        return chain.proceed(identifiedRequest);
    }

    public ConfigurationExtension(Configuration configuration) {
        Intrinsics.checkParameterIsNotNull(configuration, "configuration");
        this.configuration = configuration;
    }
}
