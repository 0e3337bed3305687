/*
 * Finds a runnable OpenVPN binary for the device and builds its command line. It tries each ABI
 * from AbiSelector in order. A copy already executable in the cache directory is reused; otherwise
 * the matching asset is copied there and marked executable. The first that works is returned with
 * a config path in the same cache directory, and if none works the method throws.
 */
package com.valtavo.network.general.utilities;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Provides a helper function to extract the correct OpenVPN executable for the device's ABI from the app's assets.
 */
public final class ExecutableExtractor {
    public static final ExecutableExtractor INSTANCE = new ExecutableExtractor();

    private ExecutableExtractor() {
    }

    /**
     * Returns true only when the whole asset was written and the executable bit was set. A missing
     * asset for this ABI shows up as an IOException and gives false, so the caller moves on to the
     * next ABI.
     */
    private static boolean copyAssetExecutable(Context context, String abi, File vpnExecutable) {
        boolean copied;
        // Both streams are closed on every path, a failed read or write included.
        try (InputStream in = context.getAssets().open("pie_openvpn." + abi);
             FileOutputStream out = new FileOutputStream(vpnExecutable)) {
            byte[] buff = new byte[4096];

            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            // Closed explicitly so the file is complete on disk before it is marked executable.
            // Try-with-resources closes it again afterwards, which FileOutputStream allows.
            out.close();
            copied = vpnExecutable.setExecutable(true);
        } catch (IOException e) {
            copied = false;
        }

        return copied;
    }

    public final String[] getOpenVpnCommand(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        String jniApi = NativeUtils.getJNIAPI();
        String[] abis = AbiSelector.selectAbis(supportedAbis, jniApi);
        int abiCount = abis.length;

        for (int index = 0; index < abiCount; ++index) {
            String abi = abis[index];
            File vpnExecutable = new File(context.getCacheDir(), "c_pie_openvpn." + abi);
            boolean available;
            // A cached file that exists but cannot be executed is copied again over itself.
            if (!vpnExecutable.exists() || !vpnExecutable.canExecute()) {
                available = copyAssetExecutable(context, abi, vpnExecutable);
            } else {
                available = true;
            }

            if (available) {
                String[] command = new String[3];
                String path = vpnExecutable.getPath();
                command[0] = path;
                command[1] = "--config";
                File cacheDir = context.getCacheDir();
                command[2] = cacheDir.getAbsolutePath() + "/android.conf";
                return command;
            }
        }

        throw new RuntimeException("Cannot find any executable in assets for this device's ABIs " + Arrays.toString(abis));
    }
}
