/*
 * Checks the IP insights IpManager gets from the test backend, both for the caller's address and
 * for an address given explicitly. It also covers the form of an answer that lacks location data.
 */
package bridavex.com.clientapisdk.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.ip.entities.IpInsights;
import bridavex.com.clientapisdk.ip.managers.IpManager;
import bridavex.com.clientapisdk.servers.entities.Location;

import org.junit.Test;

public class IpManagerTest extends SdkBackend {

    @Test
    public void insightsOfTheCallerPlaceItOnTheMap() {
        signedIn();
        // A null address asks about the caller itself, seen by the backend as loopback.
        IpInsights insights = new IpManager(configuration(), tokens).getIpInsights(null).blockingGet();
        assertEquals("127.0.0.1", insights.getIp());
        assertEquals("se", insights.getCountryCode());
        assertFalse(insights.isProtected());
        assertEquals(new Location(57, 11), insights.getLocation());
    }

    @Test
    public void missingInsightFieldsReadAsNullAndZero() {
        signedIn();
        // The backend has no country or coordinates for this address, so those read as null and as
        // an invalid location.
        IpInsights insights = new IpManager(configuration(), tokens).getIpInsights("10.9.9.9").blockingGet();
        assertEquals("10.9.9.9", insights.getIp());
        assertNull(insights.getCountry());
        assertTrue(insights.getLocation().isInvalid());
    }
}
