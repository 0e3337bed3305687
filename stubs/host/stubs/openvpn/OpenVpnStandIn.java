// Stand-in (tests only) for the openvpn executable: a host program playing its management protocol.
package stubs.openvpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the openvpn executable (host program, not available here), started through the
 * pie_openvpn.&lt;abi&gt; asset script with the engine's argv "--config &lt;file&gt;". It reads that
 * config, connects to the management socket it names (management &lt;path&gt; unix, management-client)
 * and plays the client's and its server's side of the management protocol from what it is sent: it
 * waits in the hold (management-hold) for "hold release", asks for the proxy
 * (management-query-proxy) and for credentials (auth-user-pass; empty ones fail the auth and end it),
 * asks NEED-OK for IFCONFIG, ROUTE (redirect-gateway def1), DNSSERVER and OPENTUN (cancel ends it),
 * reports STATE lines after "state on", sends growing BYTECOUNT lines every N seconds after
 * "bytecount N", restarts on "signal SIGUSR1" and exits on "signal SIGINT". Its server pushes the
 * pool address 10.8.0.2/24 with gateway and DNS 10.8.0.1.
 */
public final class OpenVpnStandIn {
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final List<String> config;
    private SocketChannel channel;
    private Thread byteCounter;
    private boolean stateOn;
    private long bytesIn;
    private long bytesOut;

    private OpenVpnStandIn(List<String> config) {
        this.config = config;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[0].equals("--config")) {
            System.err.println("usage: openvpn --config <file>");
            System.exit(1);
        }
        new OpenVpnStandIn(Files.readAllLines(Paths.get(args[1]))).run();
    }

    private String option(String name) {
        for (String line : config) {
            String[] args = line.trim().split("\\s+", 2);
            if (args[0].equals(name)) {
                return args.length > 1 ? args[1] : "";
            }
        }
        return null;
    }

    private void run() throws Exception {
        String[] management = option("management").split("\\s+");
        channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(socketAddress(management[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream(channel), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.put(line);
                }
            } catch (Exception ignored) {
            }
            commands.add("signal SIGTERM");
        });
        reader.setDaemon(true);
        reader.start();
        send(">INFO:OpenVPN Management Interface Version 1 -- type 'help' for more info");
        while (true) {
            try {
                connect();
                while (true) {
                    await(null);
                }
            } catch (Restart restart) {
                state("RECONNECTING", "SIGUSR1");
            }
        }
    }

    /** One connection attempt, from the hold to CONNECTED. */
    private void connect() throws Exception {
        if (option("management-hold") != null) {
            send(">HOLD:Waiting for hold release:0");
            await("hold release");
        }
        String[] remote = option("remote").split("\\s+");
        String proto = option("proto").startsWith("tcp") ? "TCP" : "UDP";
        if (option("management-query-proxy") != null) {
            send(">PROXY:1," + proto + "," + remote[0]);
            await("proxy ");
        }
        state("RESOLVE", "");
        state(proto.equals("TCP") ? "TCP_CONNECT" : "WAIT", "");
        state("AUTH", "");
        if (option("auth-user-pass") != null) {
            send(">PASSWORD:Need 'Auth' username/password");
            String user = unquote(await("username 'Auth' "));
            String password = unquote(await("password 'Auth' "));
            if (user.isEmpty() || password.isEmpty()) {
                send(">PASSWORD:Verification Failed: 'Auth'");
                exit("auth-failure", 1);
            }
        }
        state("GET_CONFIG", "");
        state("ASSIGN_IP", "");
        needOk("IFCONFIG", "10.8.0.2 255.255.255.0 1500 subnet");
        String gateway = option("redirect-gateway");
        if (gateway != null && gateway.contains("def1")) {
            needOk("ROUTE", "0.0.0.0 128.0.0.0 10.8.0.1");
            needOk("ROUTE", "128.0.0.0 128.0.0.0 10.8.0.1");
        }
        needOk("DNSSERVER", "10.8.0.1");
        if (!needOk("OPENTUN", "tun")) {
            send(">FATAL:ERROR: Cannot open TUN");
            exit("tun-failure", 1);
        }
        state("ADD_ROUTES", "");
        state("CONNECTED", "SUCCESS,10.8.0.2," + remote[0] + "," + (remote.length > 1 ? remote[1] : "1194"));
    }

    private boolean needOk(String command, String message) throws Exception {
        send(">NEED-OK:Need '" + command + "' confirmation MSG:" + message);
        return await("needok '" + command + "' ").endsWith(" ok");
    }

    /**
     * Takes commands until one starts with the prefix (null: any) and returns it; the common ones
     * (state, bytecount, signal) are acted on on the way.
     */
    private String await(String prefix) throws Exception {
        while (true) {
            String command = commands.take();
            if (command.startsWith("signal ")) {
                if (command.equals("signal SIGUSR1")) {
                    throw new Restart();
                }
                exit(command.substring(7), 0);
            } else if (command.equals("state on")) {
                stateOn = true;
                send("SUCCESS: real-time state notification set to ON");
            } else if (command.startsWith("bytecount ")) {
                startByteCount(Integer.parseInt(command.substring(10).trim()));
                send("SUCCESS: bytecount interval changed");
            } else if (prefix == null || command.startsWith(prefix)) {
                send("SUCCESS: " + command.split(" ")[0] + " command succeeded");
                return command;
            } else {
                send("ERROR: unknown command, enter 'help' for more options");
            }
        }
    }

    private void startByteCount(int seconds) {
        if (byteCounter != null) {
            return;
        }
        byteCounter = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(seconds * 1000L);
                    bytesIn += 3000 * seconds;
                    bytesOut += 1000 * seconds;
                    send(">BYTECOUNT:" + bytesIn + "," + bytesOut);
                }
            } catch (Exception ignored) {
            }
        });
        byteCounter.setDaemon(true);
        byteCounter.start();
    }

    private void state(String name, String detail) throws IOException {
        if (stateOn) {
            send(">STATE:" + System.currentTimeMillis() / 1000 + "," + name + "," + detail + ",,");
        }
    }

    private void exit(String reason, int status) throws IOException {
        state("EXITING", reason);
        System.exit(status);
    }

    private synchronized void send(String line) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        while (bytes.hasRemaining()) {
            channel.write(bytes);
        }
    }

    /** Reads the channel directly (a Channels stream would block writes while a read waits). */
    public static InputStream inputStream(SocketChannel channel) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return channel.read(ByteBuffer.wrap(buffer, offset, length));
            }
        };
    }

    /**
     * A unix-domain address for the path; a path longer than such an address holds (as in the
     * tests' temporary directories) is reached through a short symlink to its directory.
     */
    public static UnixDomainSocketAddress socketAddress(String path) throws IOException {
        Path file = Paths.get(path).toAbsolutePath();
        if (path.length() < 100) {
            return UnixDomainSocketAddress.of(file);
        }
        Path link = Files.createTempDirectory("sock").resolve("d");
        Files.createSymbolicLink(link, file.getParent());
        link.toFile().deleteOnExit();
        link.getParent().toFile().deleteOnExit();
        return UnixDomainSocketAddress.of(link.resolve(file.getFileName()));
    }

    /** The value of "username 'Auth' "value"": unquoted, \ escapes undone. */
    private static String unquote(String command) {
        String quoted = command.substring(command.indexOf('"') + 1, command.lastIndexOf('"'));
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            value.append(c == '\\' && i + 1 < quoted.length() ? quoted.charAt(++i) : c);
        }
        return value.toString();
    }

    private static final class Restart extends Exception {
    }
}
