package bridavex.com.clientapisdk.ip.managers

import io.reactivex.Single
import bridavex.com.clientapisdk.general.ApiClientFactory
import bridavex.com.clientapisdk.general.applyRetryCondition
import bridavex.com.clientapisdk.general.findExtension
import bridavex.com.clientapisdk.general.extensions.Extension
import bridavex.com.clientapisdk.general.extensions.RxRetryExtension
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.ip.api.IpService
import bridavex.com.clientapisdk.ip.entities.IpInsights
import bridavex.com.clientapisdk.session.api.SessionService

/**
 * Object for getting user IP information
 * @param extensions REST API extensions
 */
class IpManager(vararg extensions: Extension) {

    /**
     * Null when no RxRetryExtension was passed; the retry step then receives null.
     */
    private val retryExtension: RxRetryExtension? =
        findExtension(extensions, RxRetryExtension::class.java)
    private val tokensExtension: TokensExtension? =
        findExtension(extensions, TokensExtension::class.java)
    /**
     * Only used to build the token refresh condition. It is built from the same extensions as the
     * IP client.
     */
    private val tokenRefresherClient: SessionService =
        ApiClientFactory.instance.createSessionClient(*extensions)

    private val ipClient: IpService = ApiClientFactory.instance.createService(
        IpService::class.java, *extensions
    )

    /**
     * Returns info about IP address
     *
     * getIpInsights applies the token refresh condition before the generic retry condition. It
     * then keeps only the first emission; an empty stream becomes an error through firstOrError.
     * @param ip IP address, null if not specified
     */
    fun getIpInsights(ip: String? = null): Single<IpInsights> =
        ipClient.getInsights(ip)
            .applyRetryCondition(
                tokensExtension?.getTokensRefreshCondition(tokenRefresherClient)
            )
            .applyRetryCondition(
                retryExtension?.getRetryCondition()
            )
            .firstOrError()
}
