package com.valtavo.network.vpn.tunnel

import android.net.LocalSocket
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import android.text.TextUtils
import com.valtavo.network.R
import com.valtavo.network.VpnProfile
import com.valtavo.network.general.VpnNotificationManager
import com.valtavo.network.general.entities.Ipv4Subnet
import com.valtavo.network.general.utilities.NetworkUtils
import com.valtavo.network.vpn.connection.VpnConnectionService
import java.io.FileDescriptor
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Class for building the VPN tunnel.
 */
class TunnelBuilder(private val profile: VpnProfile, private val context: VpnConnectionService)
{
    // Tunnel session
    private var localAddress: Ipv4Subnet? = null
    private var localIPv6: String? = null
    private var netmask: String? = null
    private var mtu: Int? = null
    private var searchDomain: String? = null
    private val dnsServers = ArrayList<String>()
    private val ipv4Routes = IpRangeSet()
    private val ipv6Routes = IpRangeSet()
    /**
     * Snapshot taken by applySession; getTunnelAction compares the current state against it.
     */
    private var lastConfig: String? = null

    private fun addRoutes(builder: VpnService.Builder) {
        // Build routes, add gateway routes if necessary
        val ipv4Blocks = ipv4Routes.collapse()
        val ipv6Blocks = ipv6Routes.collapse()
        // Only the last IPv4 DNS server gets a /32 host route, and only if no collected block
        // contains it; IPv6 DNS servers (DNS6SERVER) are in the same list.
        val lastDnsServer = dnsServers.lastOrNull { !it.contains(':') }
        if (Build.BRAND == "samsung" && lastDnsServer != null)
        {
            // Add a host route to the DNS server unless it is already covered
            val lastDns = Ipv4Subnet(lastDnsServer, 32)
            val dnsBlock = IpRangeSet.CidrBlock(lastDns, true)
            if (!ipv4Blocks.any { it.contains(dnsBlock) }) {
                ipv4Blocks.add(dnsBlock)
            }
        }

        // Exclude 224.0.0.0/3 from the routes
        val blockToExclude = IpRangeSet.CidrBlock(Ipv4Subnet("224.0.0.0", 3), true)
        val routes = ipv4Blocks.filter { blockToExclude != it }

        // Add configuration routes to Android VPN
        for (route in routes) {
            builder.addRoute(route.toIpv4String(), route.prefixLength)
        }

        // Add configuration Ipv6 routes to Android VPN
        for (route in ipv6Blocks) {
            builder.addRoute(route.toIpv6String(), route.prefixLength)
        }
    }

    private fun applySession(builder: VpnService.Builder, profile: VpnProfile) {
        // Taken before establish clears the collected fields, so it describes the tunnel that is
        // actually opened.
        lastConfig = buildConfigString()

        // Apply mtu, search domains, dns servers
        mtu?.let { builder.setMtu(it) }
        searchDomain?.let { builder.addSearchDomain(it) }
        for (dns in dnsServers) {
            builder.addDnsServer(dns)
        }

        val localAddressCopy = localAddress
        val ipv6AddressCopy = localIPv6

        // Set session name
        val sessionName = when {
            localAddressCopy != null && ipv6AddressCopy != null ->
                context.getString(
                    R.string.session_ipv6string,
                    profile.displayName,
                    localAddressCopy,
                    ipv6AddressCopy
                )
            localAddressCopy != null ->
                context.getString(
                    R.string.session_ipv4string,
                    profile.displayName,
                    localAddressCopy
                )
            else ->
                context.getString(
                    R.string.session_ipv4string,
                    profile.displayName,
                    ipv6AddressCopy
                )
        }

        builder.setSession(sessionName)

        // Let the system use the default underlying network
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.setUnderlyingNetworks(null)
        }
    }

    private fun applyProfileRoutes(profile: VpnProfile) {

        val useDefaultRoute = profile.useDefaultRoute

        // Exclude connected network so traffic isn't sent to the VPN
        for (route in NetworkUtils.getNonVpnAddresses(context, false)) {
            val routeNet = route.substringBefore("/")
            // A network whose address equals our local IP is not added as an exclusion.
            if (routeNet != localAddress?.ip) {
                // Expects "address/prefix". Without a slash, toInt gets the whole address and
                // throws, and establish returns false.
                val networkPrefix = route.substringAfter("/").toInt()
                val subnet = Ipv4Subnet(
                    routeNet,
                    networkPrefix
                )
                if (useDefaultRoute) {
                    // Local networks are excluded only when the profile takes the default route.
                    ipv4Routes.addEntry(subnet, false)
                }
            }
        }

        if (useDefaultRoute) {
            // Add interface IPv6 addresses to excluded networks
            for (network in NetworkUtils.getNonVpnAddresses(context, true)) {
                addIpv6Route(network, false)
            }
        }
    }

    private fun addIpv6Route(network: String, include: Boolean) {
        val routeNet = network.substringBefore("/")
        val inetAddr = InetAddress.getAllByName(routeNet)

        // The cast throws if the address is not IPv6.
        val inet6Addr = inetAddr.first() as Inet6Address
        val networkPrefix = network.substringAfter("/").toInt()

        ipv6Routes.addAddress(inet6Addr, networkPrefix, include)
    }

    /**
     * Any change in addresses, routes, DNS, domain or mtu yields a different string.
     */
    private fun buildConfigString(): String {
        // Build config string so the service can tell if the config changed
        val routes = TextUtils.join(
            "|",
            ipv4Routes.filterByFlag(true)
        )
        val routesv6 = TextUtils.join(
            "|",
            ipv6Routes.filterByFlag(true)
        )
        val nroutes = TextUtils.join(
            "|",
            ipv4Routes.filterByFlag(false)
        )
        val nroutesv6 = TextUtils.join(
            "|",
            ipv6Routes.filterByFlag(false)
        )
        var cfg = "TUNCFG UNQIUE STRING ips:"
        localAddress?.let { cfg += it.toString() }
        localIPv6?.let { cfg += it }
        cfg += "routes: $routes$routesv6"
        cfg += "excl. routes:$nroutes$nroutesv6"
        cfg += "dns: " + TextUtils.join("|",
            dnsServers
        )
        cfg += "domain: $searchDomain"
        cfg += "mtu: $mtu"
        return cfg
    }

    private fun isTunInterface(interfaceName: String?): Boolean {
        return interfaceName != null &&
                (interfaceName.startsWith("tun") ||
                        "(null)" == interfaceName ||
                        "vpnservice-tun" == interfaceName)
    }

    fun getTunnelAction() : String
    {
        // Before the first establish lastConfig is null, so this returns OPEN_BEFORE_CLOSE.
        return if (buildConfigString() == lastConfig) "NOACTION" else "OPEN_BEFORE_CLOSE"
    }

    fun setMtu(newMtu: Int) {
        this.mtu = newMtu
    }

    fun protectSocket(fileDescriptor: FileDescriptor) {
        try {
            // Extract the file descriptor int from the FileDescriptor object
            val getInt = FileDescriptor::class.java.getDeclaredMethod("getInt$")
            val descriptor = getInt.invoke(fileDescriptor) as Int

            // protect keeps this socket's traffic out of the VPN. A socket that cannot be
            // protected is closed rather than left to route through the tunnel.
            if (!context.protect( descriptor ) ) {
                // If the socket could not be protected, close the fd
                Os.close(fileDescriptor)
            }
        } catch (e: Exception) {

        }
    }

    fun setLocalIPv6(localIPv6: String) {
        this.localIPv6 = localIPv6
    }

    fun addRoute(network: String, iface: String?) {
        // A route on a tun-like interface goes into the tunnel; any other interface makes it an
        // exclusion.
        addIpv6Route(network, isTunInterface(iface))
    }

    fun setLocalAddress(local: String, netmask: String, newMtu: Int, mode: String) {

        val netmaskInt  = Ipv4Subnet.ipToLong(netmask)

        // Store mtu and netmask
        mtu = newMtu
        this.netmask = netmask

        // We already have the local IPv4 address
        val ipv4Address = Ipv4Subnet(local, netmask)

        // A /32 prefix from a netmask other than 255.255.255.255: use the prefix of the
        // connection mode if the netmask lies in the same network, otherwise keep /32
        if (ipv4Address.prefixLength == 32 && netmask != "255.255.255.255") {

            val maxRoute = NetworkUtils.getNetmaskForMode(mode)
            val maxPrefixLength = maxRoute.second
            val maxNm = maxRoute.first

            if (netmaskInt and maxNm != ipv4Address.addressValue and maxNm)
                ipv4Address.prefixLength = 32
            else
                ipv4Address.prefixLength = maxPrefixLength
        }

        // Local address and prefix
        if (ipv4Address.prefixLength <= 31) {
            val subnet = Ipv4Subnet(
                ipv4Address.ip,
                ipv4Address.prefixLength
            )
            subnet.applyNetworkMask()
            ipv4Routes.addEntry(subnet, true)
        }

        // Set last, so addRouteViaGateway and establish see the final prefix.
        this.localAddress = ipv4Address

    }

    fun addRouteViaGateway(dest: String, mask: String, gateway: String, gatewayIface: String?) {
        // Ignored until setLocalAddress has run.
        localAddress?.let { localAddressCopy ->
            val destSubnet = Ipv4Subnet(dest, mask)
            // A route names a network, so host bits beyond the mask are cleared.
            destSubnet.applyNetworkMask()
            val gatewayBlock = IpRangeSet.CidrBlock(Ipv4Subnet(gateway, 32), false)
            val gatewayIsLocal = IpRangeSet.CidrBlock(localAddressCopy, true).contains(gatewayBlock)
            var includeRoute = true

            if (!gatewayIsLocal && gateway != "255.255.255.255" && gateway != netmask) {
                includeRoute = isTunInterface(gatewayIface)
            }
            ipv4Routes.addEntry(destSubnet, includeRoute)
        }

    }

    fun establish(socket: LocalSocket): Boolean
    {
        var descriptor: ParcelFileDescriptor? = null
        try {
            val builder = context.Builder()

            // Allow both address families
            if ( profile.useDefaultRoute)
            {
                builder.allowFamily( OsConstants.AF_INET )
                builder.allowFamily( OsConstants.AF_INET6 )
            }

            // Add ipv4 address
            localAddress?.let {
                // Add ip address
                builder.addAddress(it.ip, it.prefixLength)

                // Apply profile routes once the local address is known
                applyProfileRoutes(profile)
            }

            // Add ipv6 address
            localIPv6?.let {
                // Expects "address/prefix"; a missing slash makes toInt throw and establish return
                // false.
                builder.addAddress(
                    it.substringBefore("/"),
                    it.substringAfter("/").toInt()
                )
            }

            // Prepare the builder (set session name, add dns, etc.)
            applySession(builder, profile)

            // Add routes to the builder
            addRoutes(builder)

            // Clear the collected data for the next connect
            dnsServers.clear()
            // Cleared only after applySession and addRoutes have read these fields. mtu and
            // netmask are kept for the next connect.
            ipv4Routes.clear()
            ipv6Routes.clear()
            localAddress = null
            localIPv6 = null
            searchDomain = null

            // Establish the VPN connection
            descriptor =  builder.establish()!!

            // Create and set the file descriptor to be sent over the socket
            val fileDescriptor = FileDescriptor()
            // setInt$ is a hidden method reached by reflection that wraps the raw fd so it can be
            // passed over the local socket.
            val setInt = FileDescriptor::class.java.getDeclaredMethod("setInt$", Integer.TYPE)
            setInt.invoke(fileDescriptor, descriptor.fd)

            // The descriptor travels with the next write, here the OPENTUN reply.
            socket.setFileDescriptorsForSend(arrayOf(fileDescriptor))

            // Send the file descriptor
            VpnNotificationManager.sendCommands(socket, "needok 'OPENTUN' ok\n")

            // Clear the file descriptor and close our ParcelFileDescriptor
            socket.setFileDescriptorsForSend(null)
            // The receiver gets its own copy of a passed descriptor, so closing ours does not
            // close the tunnel for it.
            descriptor.close()

        } catch (e: Exception) {
            // Any failure returns false, including a null from builder.establish hitting the !!.
            // If it happens after the fields were cleared, the collected configuration is lost.
            // A tunnel already established is closed, as it was not handed on.
            descriptor?.close()
            return false
        }
        return true
    }

    fun setSearchDomain(domain: String) {
        searchDomain = domain
    }

    fun addDnsServer(dns: String) {
        dnsServers.add(dns)
    }
}
