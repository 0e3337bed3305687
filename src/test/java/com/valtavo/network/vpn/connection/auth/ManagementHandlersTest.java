/*
 * Feeds sample management lines to three handlers and checks the results: state lines become
 * dispatched connection statuses, proxy queries are answered from the parsed profile, and
 * credential prompts get quoted username and password replies.
 */
package com.valtavo.network.vpn.connection.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;
import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher;
import com.valtavo.network.vpn.connection.ConfigParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rules of the management line handlers. */
public class ManagementHandlersTest {
    @Test
    public void stateFieldMapsToStatus() {
        List<OpenVPNConnectionStatus> dispatched = new ArrayList<>();
        // The dispatcher's listener is static, so it is cleared after the calls to keep later
        // tests from adding to this list.
        ConnectionStatusDispatcher.setConnectionStatusListener(dispatched::add);
        // Each expected status matches one state, in order; lowercase connected gives
        // NOT_CONNECTED, so state names are matched case-sensitively.
        for (String state : new String[] {"WAIT", "GET_CONFIG", "CONNECTED,SUCCESS,10.8.0.2,10.0.0.1,1231", "EXITING,SIGINT", "connected"}) {
            new StatusLogCommand(false).handle("1700000000," + state + ",,");
        }
        // A handler built with true dispatches nothing here, since the expected list holds only
        // the five statuses from the loop.
        new StatusLogCommand(true).handle("1700000000,CONNECTED,SUCCESS,,");
        ConnectionStatusDispatcher.clearListener();
        assertEquals(asList(OpenVPNConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET, OpenVPNConnectionStatus.CONNECTING_SERVER_REPLIED,
                OpenVPNConnectionStatus.CONNECTED, OpenVPNConnectionStatus.NOT_CONNECTED, OpenVPNConnectionStatus.NOT_CONNECTED), dispatched);
    }

    @Test
    public void proxyAnswerUsesProfileProxyForTcpOnly() {
        VpnProfile profile = new ConfigParser().parse("client\nremote 127.0.0.1 8443\nhttp-proxy proxy.example 3128 auto\n");
        assertArrayEquals(new String[] {"proxy HTTP proxy.example 3128 auto\n"}, new ProxyCommand(profile).handle("1,TCP,127.0.0.1"));
        // The same proxied profile answers NONE for UDP, so only TCP uses the profile's proxy.
        assertArrayEquals(new String[] {"proxy NONE\n"}, new ProxyCommand(profile).handle("1,UDP,127.0.0.1"));
        VpnProfile direct = new ConfigParser().parse("client\nremote 127.0.0.1 8443\n");
        assertArrayEquals(new String[] {"proxy NONE\n"}, new ProxyCommand(direct).handle("1,TCP,127.0.0.1"));
    }

    @Test
    public void credentialsAreQuotedAndAuthTokenIsTaken() {
        VpnProfile profile = new ConfigParser().parse("client\n<auth-user-pass>\nuser\npa\"ss\\\n</auth-user-pass>\n");
        // The stored password pa"ss\ is sent back inside double quotes, with its quote and its
        // backslash each escaped by a backslash.
        assertArrayEquals(new String[] {"username 'Auth' \"user\"\n", "password 'Auth' \"pa\\\"ss\\\\\"\n"},
                new AuthCommandHandler(profile).handle("Need 'Auth' username/password"));
        // An Auth-Token line is consumed without sending any reply.
        assertEquals(0, new AuthCommandHandler(profile).handle("Auth-Token:c2Vzc2lvbg==").length);
    }
}
