package bridavex.com.clientapisdk.servers.managers

import io.reactivex.Observable
import io.reactivex.Single
import bridavex.com.clientapisdk.general.ApiClientFactory
import bridavex.com.clientapisdk.general.applyRetryCondition
import bridavex.com.clientapisdk.general.findExtension
import bridavex.com.clientapisdk.general.extensions.Extension
import bridavex.com.clientapisdk.general.extensions.RxRetryExtension
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.servers.api.ServerService
import bridavex.com.clientapisdk.servers.entities.ServerBundle
import bridavex.com.clientapisdk.session.api.SessionService
import java.util.Locale

/**
 * Object for working with server bundles
 * @param extensions REST API extensions
 */
class ServerBundlesManager(vararg extensions: Extension) {

    private val serversClient: ServerService =
        ApiClientFactory.instance.createServerBundlesClient(*extensions)
    /**
     * Only passed to the token refresh condition.
     */
    private val tokenRefresherClient: SessionService =
        ApiClientFactory.instance.createSessionClient(*extensions)

    private val tokensExtension: TokensExtension? =
        findExtension(extensions, TokensExtension::class.java)
    /**
     * Both request chains apply the token refresh condition first and this retry condition second.
     * serverBundlesObservable is a getter, so it builds a new chain on every access.
     */
    private val retryExtension: RxRetryExtension? =
        findExtension(extensions, RxRetryExtension::class.java)

    /**
     * Returns bundles as observable stream
     *
     * serverBundles emits lists, which the getter flattens into single bundles.
     * getBundlesByIdentifier can therefore emit several matches or none.
     */
    private val serverBundlesObservable: Observable<ServerBundle>
        get() = serversClient.serverBundles
            .applyRetryCondition(
                tokensExtension?.getTokensRefreshCondition(tokenRefresherClient)
            )
            .applyRetryCondition(retryExtension?.getRetryCondition())
            .flatMapIterable { it }

    /**
     * Returns bundle with provided identifier
     * @param identifier Bundle identifier
     */
    fun getBundlesByIdentifier(identifier: String): Observable<ServerBundle> =
        serverBundlesObservable.filter { it.identifier == identifier }

    /**
     * Emit bundles with specified type
     * @param bundleType Type of bundles for filtering
     */
    fun getBundlesByType(bundleType: BundleType): Observable<ServerBundle> =
        serverBundlesObservable.filter {
            (bundleType == BundleType.DEFAULT) || (it.type == bundleType.name.toLowerCase(Locale.ROOT))
        }

    /**
     * Returns the first recommended bundle for the given protocols
     *
     * getRecommendedBundle sends an empty protocol list when called with no arguments. Only the
     * first emitted bundle is returned, and an empty stream becomes an error.
     * @param protocols Protocols the bundle should support
     */
    fun getRecommendedBundle(
        vararg protocols: ServerBundle.Protocol
    ): Single<ServerBundle> =
        serversClient.getRecommendedBundle(
            protocols.map(ServerBundle.Protocol::identifier)
        ).applyRetryCondition(
            tokensExtension?.getTokensRefreshCondition(tokenRefresherClient)
        ).applyRetryCondition(
            retryExtension?.getRetryCondition()
        ).firstOrError()

    /**
     * Bundle types
     */
    enum class BundleType {
        // Types are matched by the name lowercased with Locale.ROOT, e.g. FILTRATION matches
        // "filtration", regardless of device locale. DEFAULT matches every bundle.
        FILTRATION,
        CONNECTION,
        DEFAULT
    }
}
