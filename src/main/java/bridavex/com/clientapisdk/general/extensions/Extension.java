package bridavex.com.clientapisdk.general.extensions;

/**
 * This interface marks an extension, either fit to be used for intercepting HTTP calls using OkHttp
 * interceptors, or regular ones meant for extending the API with various types of functionality.
 */
public interface Extension {
}
