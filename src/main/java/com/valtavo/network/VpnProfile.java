package com.valtavo.network;

import android.content.Context;
import android.util.Base64;

import com.valtavo.network.vpn.config.ProxyConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

/**
 * One VPN profile, made by ConfigParser from a configuration text and stored as "<uuid>.vp". It keeps
 * the openvpn options (credentials taken out) and writes the session config the process is started with.
 */
public final class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public UUID uuid = UUID.randomUUID();
    public int version;
    public String name;

    private final String config;
    private final String username;
    private final String password;
    private final boolean useDefaultRoute;
    private final ProxyConfig[] proxies;
    private String packageName;
    private boolean temporary;
    // Passphrase of the client key, asked for as 'Private Key'; no configuration sets it.
    private String privateKey;

    public VpnProfile(String config, String username, String password, boolean useDefaultRoute, ProxyConfig[] proxies) {
        this.config = config;
        this.username = username;
        this.password = password;
        this.useDefaultRoute = useDefaultRoute;
        this.proxies = proxies;
    }

    /** Options for the openvpn process, one per line, inline blocks included. */
    public String getConfig() {
        return config;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public boolean getUseDefaultRoute() {
        return useDefaultRoute;
    }

    public ProxyConfig[] getProxies() {
        return proxies;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getUuidString() {
        return uuid.toString();
    }

    public String getDisplayName() {
        return name;
    }

    /** Throws when a stored profile lacks what a session needs. */
    public void validate() {
        if (uuid == null || config == null) {
            throw new IllegalStateException("Profile without id or configuration");
        }
    }

    public void save(Context context) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(getUuidString() + ".vp", Context.MODE_PRIVATE));
        out.writeObject(this);
        out.close();
    }

    /** A profile brought back for a restart belongs to the restarting app. */
    public void restore(Context context) {
        packageName = context.getPackageName();
    }

    public void runWithContext(Context context) {
        try {
            save(context);
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes cacheDir/android.conf, the config the process is started with: the management socket it
     * connects to, held until released, asking for passwords and proxies there; then the options.
     */
    public void prepareSession(Context context) {
        File cacheDir = context.getCacheDir();
        try {
            Writer out = new FileWriter(new File(cacheDir, "android.conf"));
            out.write("management " + new File(cacheDir, "mgmtsocket").getAbsolutePath() + " unix\n"
                    + "management-client\nmanagement-query-passwords\nmanagement-query-proxy\nmanagement-hold\n"
                    + "machine-readable-output\n" + config);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the session config", e);
        }
    }

    /**
     * Signs base64 data with the inline PKCS#8 key (the "key" block) for PK_SIGN; null when there
     * is no such key or signing fails.
     */
    public String sign(Context context, String data) {
        int begin = config.indexOf("-----BEGIN PRIVATE KEY-----");
        int end = config.indexOf("-----END PRIVATE KEY-----");
        if (begin < 0 || end < begin) {
            return null;
        }
        try {
            byte[] der = Base64.decode(config.substring(begin + 27, end), Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(key);
            signature.update(Base64.decode(data, Base64.DEFAULT));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Quotes a value for the management interface: in double quotes, with \ and " escaped. */
    public static String quote(String value) {
        String text = value == null ? "" : value;
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static boolean isPemContent(String text) {
        return text.contains("-----BEGIN ");
    }
}
