/*
 * Network helpers for the VPN tunnel. One gives the netmask and prefix length for an OpenVPN
 * topology mode. The other lists local addresses of networks that are neither cellular nor VPN.
 * That lookup works in stages: it filters every network by transport, gathers the link addresses
 * of those left, keeps those of the requested IP family and turns each into a string.
 */
package com.valtavo.network.general.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NetworkUtils {
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    public static Pair<Long, Integer> getNetmaskForMode(String mode) {
        Intrinsics.checkParameterIsNotNull(mode, "mode");
        long netmask;
        int length;
        if (Intrinsics.areEqual("net30", mode)) {
            length = 30;
            netmask = -4L;
        } else {
            length = 31;
            netmask = -2L;
        }

        Long netmaskLong = netmask;
        Integer prefixLength = length;

        return new Pair<Long, Integer>(netmaskLong, prefixLength);
    }

    // Addresses of all networks that are neither cellular nor VPN, limited to IPv6 or IPv4.
    public static List<String> getNonVpnAddresses(Context context, boolean ipv6) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // An empty list is returned when the service or the network array is unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextCompat.getSystemService(context, ConnectivityManager.class);
        if (connectivityManager != null) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (allNetworks != null) {
                Collection candidateNetworks = (Collection) (new ArrayList());
                int networkCount = allNetworks.length;
                int index = 0;

                // The loop first classifies every network. Once index reaches the count, the
                // branch below runs the remaining stages and returns, and that is the loop's only
                // exit.
                while (true) {
                    boolean excluded;
                    if (index >= networkCount) {
                        Collection linkAddresses = (Collection) (new ArrayList());

                        for (Object candidate : candidateNetworks) {
                            Network candidateNetwork = (Network) candidate;
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(candidateNetwork);
                            // This throws IllegalStateException if getLinkProperties returns null
                            // for a candidate network.
                            Intrinsics.checkExpressionValueIsNotNull(linkProperties, "connectivityManager.getLinkProperties(it)");
                            CollectionsKt.addAll(linkAddresses, (Iterable) linkProperties.getLinkAddresses());
                        }

                        Collection matchingAddresses = (Collection) (new ArrayList());

                        for (Object element : linkAddresses) {
                            LinkAddress linkAddress = (LinkAddress) element;
                            InetAddress address = linkAddress.getAddress();
                            boolean matches;
                            if ((address instanceof Inet4Address) && !ipv6 || address instanceof Inet6Address && ipv6) {
                                matches = true;
                            } else {
                                matches = false;
                            }

                            if (matches) {
                                matchingAddresses.add(element);
                            }
                        }

                        Collection<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) matchingAddresses, 10));

                        for (Object element : matchingAddresses) {
                            result.add(element.toString());
                        }

                        return (List<String>) result;
                    }

                    Network network = allNetworks[index];
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    // A network with no capabilities is excluded too. Cellular and VPN networks are
                    // excluded, so Wi-Fi, Ethernet and other transports remain.
                    if (networkCapabilities != null) {
                        boolean cellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        boolean vpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                        excluded = cellular || vpn;
                    } else {
                        excluded = true;
                    }

                    if (!excluded) {
                        candidateNetworks.add(network);
                    }

                    ++index;
                }
            }
        }

        return CollectionsKt.emptyList();
    }
}
