/*
 * Checks three things: the OpenVPN config text that OpenVPNConnectionConfiguration builds from its
 * fields, the VpnProfile that ConfigParser makes from that text, and how VpnProfileStore reloads
 * saved profiles from files. The config tests match exact runs of lines with newlines, so any
 * change to line order or spacing in the generated text makes them fail.
 */
package com.valtavo.network.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;
import com.valtavo.network.vpn.connection.ConfigParser;
import com.valtavo.network.vpn.profiles.VpnProfileStore;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config made from ovpnTemplate.xslt, the profile ConfigParser makes of it, and its store. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileBuilderTest {
    /**
     * Every status gets the icon value 1, because only the config text and profile are checked
     * here.
     */
    private static OpenVPNConnectionConfiguration configuration(OpenVPNConnectionProtocol protocol) {
        List<Pair<OpenVPNConnectionStatus, Integer>> icons = new ArrayList<>();
        for (OpenVPNConnectionStatus status : OpenVPNConnectionStatus.values()) {
            icons.add(new Pair<>(status, 1));
        }
        return new OpenVPNConnectionConfiguration("Sweden", "test", "user", "secret", "10.0.0.1", protocol, icons);
    }

    private static String config(OpenVPNConnectionProtocol protocol) {
        // Building the string needs a Context, which the Robolectric application supplies.
        return configuration(protocol).parseConfigurationString(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tcpConnectsToPort8443() {
        String config = config(OpenVPNConnectionProtocol.TCP);
        // TCP produces a single remote line on port 8443. The credentials come last, inside an
        // inline auth-user-pass block.
        assertTrue(config, config.startsWith("client\ndev tun\nproto tcp\nremote 10.0.0.1 8443\nresolv-retry"));
        assertTrue(config, config.endsWith("\n<auth-user-pass>\nuser\nsecret\n</auth-user-pass>"));
    }

    @Test
    public void udpTriesFourPorts() {
        String config = config(OpenVPNConnectionProtocol.UDP);
        // UDP produces four remote lines for ports 1231 to 1234 in order, directly before
        // resolv-retry.
        assertTrue(config, config.contains("proto udp\nremote 10.0.0.1 1231\nremote 10.0.0.1 1232\n"
                + "remote 10.0.0.1 1233\nremote 10.0.0.1 1234\nresolv-retry"));
    }

    @Test
    public void parsedProfileKeepsCredentialsOutOfTheConfig() {
        // Parsing moves the inline username and password into the profile. The stored config ends
        // with a bare auth-user-pass line after verb 3 and does not contain them.
        VpnProfile profile = new ConfigParser().parse(config(OpenVPNConnectionProtocol.UDP));
        assertEquals("user", profile.getUsername());
        assertEquals("secret", profile.getPassword());
        assertTrue(profile.getUseDefaultRoute());
        assertTrue(profile.getConfig(), profile.getConfig().endsWith("verb 3\nauth-user-pass\n"));
    }

    @Test
    public void storedProfilesLoadPastMissingAndCorruptFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VpnProfile saved = VpnProfileStore.Companion.getStore(app).importProfile(app, configuration(OpenVPNConnectionProtocol.UDP));
        // A file that is not a valid profile sits next to the saved one, and the list below also
        // names a profile that has no file at all.
        try (OutputStream corrupt = app.openFileOutput("corrupt.vp", Context.MODE_PRIVATE)) {
            corrupt.write("not a profile".getBytes());
        }
        // commit writes synchronously, so the list is in place before the store reloads.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putStringSet("vpnList", new HashSet<>(Arrays.asList("missing", "corrupt", saved.getUuidString()))).commit();
        VpnProfileStore.Companion.setInstance(null);  // as in a new process: the store reloads from the files
        // Looking the saved profile up by UUID succeeds only if the missing and unreadable entries
        // are skipped rather than ending the load.
        assertEquals(saved.getUuidString(), VpnProfileStore.Companion.waitForProfile(app, saved.getUuidString(), 0, 10).getUuidString());
    }
}
