/*
 * Rewrites every outgoing request with a Connection: close header, using header() so an existing
 * Connection value is replaced rather than duplicated.
 */
package bridavex.com.clientapisdk.general;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server to close the connection after each response.
 */
public final class ConnectionCloseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request closingRequest = chain.request().newBuilder()
                .header("Connection", "close")
                .build();

        return chain.proceed(closingRequest);
    }
}
