// Stand-in (tests only) for Android's LocalServerSocket, which Robolectric lacks.
package stubs.android;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's LocalServerSocket, which Robolectric lacks: listens on the descriptor of a
 * bound {@link ShadowLocalSocket} and accepts its connections.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel server;

    @Implementation
    protected void __constructor__(FileDescriptor descriptor) throws IOException {
        server = ShadowLocalSocket.LISTENING.get(descriptor);
        if (server == null) {
            throw new IOException("not a bound socket");
        }
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        return ShadowLocalSocket.accepted(server.accept());
    }

    @Implementation
    protected void close() throws IOException {
        server.close();
    }
}
