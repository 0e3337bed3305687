package com.valtavo.network.general.utilities;

import d.d.b.k;

public final class AbiSelector {
    public static final AbiSelector INSTANCE = new AbiSelector();

    private AbiSelector() {
    }

    public static String[] selectAbis(String[] supportedABIs, String jniABI) {
        k.b(supportedABIs, "supportedABIs");
        k.b(jniABI, "jniABI");
        // An empty array throws instead of leaving no ABI to try.
        if (supportedABIs.length == 0) {
            throw new IllegalArgumentException("Supported ABI's array must not be empty");
        } else if (!k.a((Object) jniABI, (Object) d.a.b_2.b(supportedABIs))) {
            return new String[]{jniABI};
        } else {
            return supportedABIs;
        }
    }
}
