/*
 * Packages a call of runWithContext on a VpnProfile, with a fixed Context, as a Runnable that can
 * be run on any thread or handler.
 */
package com.valtavo.network;

import android.content.Context;

final class ContextCallRunnable implements Runnable {

    private VpnProfile receiver;
    private Context context;

    ContextCallRunnable(VpnProfile receiver, Context context) {

        this.receiver = receiver;

        this.context = context;
    }

    @Override
    public final void run() {
        this.receiver.runWithContext(this.context);
    }
}
