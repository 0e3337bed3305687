/*
 * Checks how ServerBundlesManager reads server bundles from the test backend. Filtration bundles
 * nest country bundles, and the recommended bundle's connections can be picked by protocol.
 */
package bridavex.com.clientapisdk.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.servers.entities.Connection;
import bridavex.com.clientapisdk.servers.entities.Location;
import bridavex.com.clientapisdk.servers.entities.ServerBundle;
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager;
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager.BundleType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerBundlesManagerTest extends SdkBackend {

    @Test
    public void filtrationBundleHoldsTheCountries() {
        signedIn();
        ServerBundlesManager manager = new ServerBundlesManager(configuration(), tokens);
        List<String> codes = new ArrayList<>();
        // Country identifiers are flattened in the order given, outer bundle first, so the
        // assertion also checks their order.
        for (ServerBundle filtration : manager.getBundlesByType(BundleType.FILTRATION).toList().blockingGet()) {
            for (ServerBundle country : filtration.getBundles()) codes.add(country.getIdentifier());
        }
        assertEquals(Arrays.asList("de", "fr", "nl", "us", "gb", "se"), codes);
        // A fresh account gets no bundles of the CONNECTION type.
        assertTrue(manager.getBundlesByType(BundleType.CONNECTION).toList().blockingGet().isEmpty());
    }

    @Test
    public void recommendedBundleGivesItsConnectionsByProtocol() {
        signedIn();
        ServerBundle recommended = new ServerBundlesManager(configuration(), tokens)
                .getRecommendedBundle(ServerBundle.Protocol.UDP, ServerBundle.Protocol.TCP).blockingGet();
        // Filtering by TCP leaves a single connection, whose protocol, address and location are
        // checked below.
        List<Connection> tcp = recommended.getConnectionsFromBundle(ServerBundle.Protocol.TCP).toList().blockingGet();
        assertEquals("se", recommended.getIdentifier());
        assertEquals(1, tcp.size());
        assertEquals("openvpn_tcp", tcp.get(0).getProtocol());
        assertEquals("127.0.0.8", tcp.get(0).getIP());
        assertEquals(new Location(59, 18), tcp.get(0).getLocation());
    }
}
