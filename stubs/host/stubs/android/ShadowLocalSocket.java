// Stand-in (tests only) for Android's unix-domain LocalSocket, which Robolectric lacks.
package stubs.android;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import stubs.openvpn.OpenVpnStandIn;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Android's unix-domain LocalSocket, which Robolectric lacks: a filesystem-namespace
 * socket on the host's unix-domain channels (bind, then LocalServerSocket on its descriptor; streams
 * of an accepted connection). Descriptors set for sending are not passed to the peer (the host's
 * channels cannot); the last ones written are kept in {@link #lastSent} as what the peer got.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    static final Map<FileDescriptor, ServerSocketChannel> LISTENING = new ConcurrentHashMap<>();
    public static volatile FileDescriptor[] lastSent;

    private final FileDescriptor descriptor = new FileDescriptor();
    private ServerSocketChannel server;
    private SocketChannel channel;
    private FileDescriptor[] toSend;

    static LocalSocket accepted(SocketChannel channel) {
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.channel = channel;
        return socket;
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(OpenVpnStandIn.socketAddress(address.getName()));
        LISTENING.put(descriptor, server);
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return descriptor;
    }

    @Implementation
    protected InputStream getInputStream() {
        return OpenVpnStandIn.inputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                if (toSend != null) {
                    lastSent = toSend;
                }
                ByteBuffer bytes = ByteBuffer.wrap(buffer, offset, length);
                while (bytes.hasRemaining()) {
                    channel.write(bytes);
                }
            }
        };
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] descriptors) {
        toSend = descriptors;
    }

    @Implementation
    protected FileDescriptor[] getAncillaryFileDescriptors() {
        return null;
    }

    @Implementation
    protected void close() throws IOException {
        if (server != null) {
            LISTENING.remove(descriptor);
            server.close();
        }
        if (channel != null) {
            channel.close();
        }
    }
}
