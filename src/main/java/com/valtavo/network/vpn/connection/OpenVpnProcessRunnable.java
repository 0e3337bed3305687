/*
 * Starts the openvpn executable with the given arguments, logs each line of its merged stdout and
 * stderr under the "openvpn" tag, and returns only after the process exits. When a library
 * directory is given, it is put in LD_LIBRARY_PATH.
 */
package com.valtavo.network.vpn.connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the openvpn executable with the given argv until it exits, its libraries found through
 * LD_LIBRARY_PATH, its output going to the log.
 */
public final class OpenVpnProcessRunnable implements Runnable {
    private final String[] argv;
    private final String nativeLibraryDir;

    public OpenVpnProcessRunnable(String[] argv, String nativeLibraryDir) {
        this.argv = argv;
        this.nativeLibraryDir = nativeLibraryDir;
    }

    @Override
    public void run() {
        // stderr is merged into stdout, so the single reader drains both and the process cannot
        // block on a full error pipe.
        ProcessBuilder builder = new ProcessBuilder(this.argv).redirectErrorStream(true);
        if (this.nativeLibraryDir != null) {
            builder.environment().put("LD_LIBRARY_PATH", this.nativeLibraryDir);
        }
        Process process = null;
        try {
            process = builder.start();
            // The process is given nothing on stdin, so its input is closed at once and any read
            // of it sees end of stream.
            process.getOutputStream().close();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = output.readLine()) != null) {
                Log.i("openvpn", line);
            }
            // Reading stops when the output closes; waitFor then waits for the process itself to
            // exit.
            process.waitFor();
        } catch (IOException e) {
            Log.e("openvpn", "openvpn process failed", e);
        } catch (InterruptedException e) {
            // Only waitFor throws this, so process is set; the process is killed and the thread's
            // interrupt flag restored.
            process.destroy();
            Thread.currentThread().interrupt();
        }
    }
}
