package com.cyderel.bullguardvpn.connection.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Flowable
import io.reactivex.Single
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.valtavo.network.general.entities.OpenVPNConnection
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol
import com.valtavo.network.general.entities.OpenVPNConnectionStatus
import com.valtavo.network.vpn.connection.OpenVPNManager
import bridavex.com.clientapisdk.ip.entities.IpInsights
import bridavex.com.clientapisdk.ip.managers.IpManager
import java.util.concurrent.TimeUnit

class ConnectionViewModel(
        private val logger: Logger, private val ipManager: IpManager,
        private val preferences: Preferences, private val vpnManager: OpenVPNManager,
        private val userRepository: UserRepository, private val countryRepository: CountryRepository) : ViewModel() {

    // Retries up to three times, doubling the delay in seconds before each retry
    private val retryFunction: (Flowable<Throwable>) -> Flowable<Long> = {
        var retries = 0
        var delay = 1L
        it.flatMap(Function<Throwable, Flowable<Long>> { error ->
            when {
                retries < 3 -> {
                    // The delay doubles before its first use, so the waits are 2, 4 and 8 seconds.
                    // The fourth failure passes the error on. The counters are created per
                    // invocation, so each insights request starts from zero.
                    retries++
                    delay *= 2
                    Flowable.timer(delay, TimeUnit.SECONDS)
                }
                else -> Flowable.error(error)
            }
        })
    }
    /**
     * Starting disposed gives the field a value before init assigns it, so onCleared can always
     * call dispose.
     */
    private var connectionSubscription: Disposable = Disposables.disposed()

    private val insightsLiveData = MutableLiveData<IpInsights>()
    private val connectionLiveData = MutableLiveData<OpenVPNConnection>()

    val insights: LiveData<IpInsights> get() = insightsLiveData
    val connection: LiveData<OpenVPNConnection> get() = connectionLiveData

    init {
        // Subscribing at construction means status changes are seen even before connect is first
        // called.
        observeConnections()
    }

    /**
     * Connects or disconnects to/from VPN server
     * @param connectionRequest details of connection like country and source which request started it
     */
    fun connect(connectionRequest: ServerSelector) {
        // A null country is how callers ask for a disconnect.
        if (connectionRequest.isCountryUnset()) {
            disconnect()
        } else {
            connectToServer(connectionRequest)
        }
    }

    /**
     * Makes attempt to connect to VPN server
     * @param selector details of connection like country and source which request started it
     */
    private fun connectToServer(selector: ServerSelector) {
        // TCP is used only when the preference is set. Otherwise UDP is preferred, and
        // ServerSelector may still fall back to another protocol.
        val protocol = if (preferences.isTCPEnabled) OpenVPNConnectionProtocol.TCP else OpenVPNConnectionProtocol.UDP
        val configuration = selector.createConfiguration(userRepository.getUser(), protocol)
        logger.logConnection(configuration.server, selector.source)
        vpnManager.connect(configuration)
    }

    /**
     * Disconnects from VPN server
     */
    private fun disconnect() {
        logger.logMessage("Disconnected from VPN")
        vpnManager.disconnect()
    }

    /**
     * Does all job related to VPN connection including posting connection to observers, disconnecting expired or
     * rejected connections, remembering the country of manual connections, fetching insights to the external IP
     * address and posting it
     */
    private fun observeConnections() {
        connectionSubscription = vpnManager.connectionObservable
            .doOnNext(Consumer<OpenVPNConnection> {
                // getUser is consulted only once hasUser confirms a user exists.
                val accountExpired = userRepository.hasUser() && userRepository.getUser().isAccountExpired()
                val authFailed = it.connectionStatus == OpenVPNConnectionStatus.AUTH_FAILED
                val activeWithoutServer = it.isActive && it.server == null
                when {
                    // These states trigger a disconnect and are never posted to observers.
                    accountExpired || authFailed || activeWithoutServer -> disconnect()
                    else -> connectionLiveData.postValue(it)
                }
            })
            .filter(Predicate<OpenVPNConnection> { it.isConnected })
            .doOnNext(Consumer<OpenVPNConnection> {
                // Automatic connections are skipped, so only user-chosen connections change the
                // quick connect country.
                if (!isAutoConnectSource(it) && it.server != null) {
                    // The country is looked up by the server name. When no country matches, the
                    // stored quick connect country stays as it was.
                    val country = countryRepository.getCountryByName(it.server!!.serverName)
                    if (country != null) {
                        userRepository.setQuickConnectCountry(country)
                    }
                }
            })
            .switchMapSingle(Function<OpenVPNConnection, Single<IpInsights>> {
                ipManager.getIpInsights()
                    .delay(1, TimeUnit.SECONDS)
                    .timeout(10, TimeUnit.SECONDS)
                    .retryWhen(retryFunction)
                    .onErrorResumeNext(Single.never())
                    .doOnSubscribe(Consumer<Disposable> { insightsLiveData.postValue(null) })
            })
            .subscribe(Consumer<IpInsights> { insightsLiveData.postValue(it) })
    }

    /**
     * Check if connection is triggered by user or automatic
     * @return true if connection is triggered automatically otherwise false
     */
    private fun isAutoConnectSource(connection: OpenVPNConnection) =
            listOf("AUTO CONNECT WIFI", "AUTO CONNECT CELLULAR").contains(connection.source)

    /**
     * Unbinding and disposing here keep the manager binding and the status subscription from
     * outliving this view model.
     */
    override fun onCleared() {
        super.onCleared()
        vpnManager.unbind()
        connectionSubscription.dispose()
    }
}
