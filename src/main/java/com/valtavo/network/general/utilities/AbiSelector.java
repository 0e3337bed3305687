/*
 * Chooses which ABIs to try. It returns the full supported list when the native library's ABI
 * comes first in it, and otherwise only the native ABI. For example, supported {arm64-v8a,
 * armeabi-v7a} with native armeabi-v7a gives just {armeabi-v7a}.
 */
package com.valtavo.network.general.utilities;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class AbiSelector {
    public static final AbiSelector INSTANCE = new AbiSelector();

    private AbiSelector() {
    }

    public static String[] selectAbis(String[] supportedABIs, String jniABI) {
        Intrinsics.checkParameterIsNotNull(supportedABIs, "supportedABIs");
        Intrinsics.checkParameterIsNotNull(jniABI, "jniABI");
        if (supportedABIs.length == 0) {
            throw new IllegalArgumentException("Supported ABI's array must not be empty");
        } else if (!Intrinsics.areEqual(jniABI, ArraysKt.first(supportedABIs))) {
            return new String[]{jniABI};
        } else {
            return supportedABIs;
        }
    }
}
