/*
 * Hands the first connected service's binder to a waiting thread through a blocking queue, wrapped
 * as an ExternalCertificateProvider; later connect callbacks add nothing, and disconnects do
 * nothing.
 */
package com.valtavo.network;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;

final class BinderQueueConnection implements ServiceConnection {
    private volatile boolean connected;

    private BlockingQueue queue;

    BinderQueueConnection(BlockingQueue queue) {

        this.queue = queue;

        this.connected = false;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        try {
            // The flag lets only the first connect callback enqueue a value, so a rebind does not
            // put a second provider in the queue.
            if (!this.connected) {

                this.connected = true;

                this.queue.put(ExternalCertificateProvider.Stub.asInterface(service));
            }
        } catch (InterruptedException ignored) {

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {

    }
}
