package bridavex.com.clientapisdk.general.extensions;

import okhttp3.Interceptor;

/**
 * Any interceptor extending this interface will be automatically added to the *top* of the OkHttp
 * interceptor chain (added to the top as in [OkHttpClient.Builder.addInterceptor]).
 */
public interface InterceptorExtension extends Extension, Interceptor {
}
