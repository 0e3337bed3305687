package com.valtavo.network.general.utilities;

/**
 * ABI of the running process, the one a JNI library loaded into it is built for.
 */
public final class NativeUtils {
    private NativeUtils() {
    }

    public static String getJNIAPI() {
        String arch = System.getProperty("os.arch", "");
        if (arch.equals("aarch64") || arch.equals("arm64")) {
            return "arm64-v8a";
        } else if (arch.startsWith("arm")) {
            return "armeabi-v7a";
        } else if (arch.equals("x86_64") || arch.equals("amd64")) {
            return "x86_64";
        }
        return "x86";
    }
}
