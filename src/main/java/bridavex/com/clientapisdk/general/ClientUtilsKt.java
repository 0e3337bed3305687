package bridavex.com.clientapisdk.general;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import bridavex.com.clientapisdk.general.extensions.Extension;

import d.a.i;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class ClientUtilsKt {

    /**
     * Any exception while reading the value yields 0. A stored 0 and a missing or unreadable value
     * therefore look the same to callers.
     */
    public static final int getIntSafely(JsonObject receiver, String key) {
        Intrinsics.b(receiver, "receiver$0");
        Intrinsics.b(key, "key");
        int value = 0;

        try {
            JsonElement element = receiver.a(key);
            Intrinsics.a(element, "get(key)");
            value = element.e();
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * A null retryCondition returns the receiver unchanged, with no retry behaviour added.
     */
    public static final <T> Observable<T> applyRetryCondition(Observable<T> receiver, Function<Observable<Throwable>, ObservableSource<Object>> retryCondition) {
        Intrinsics.b(receiver, "receiver$0");
        return retryCondition != null ? receiver.g(retryCondition) : receiver;
    }

    public static final <T> T findExtension(Extension[] receiver, Class<T> type) {
        Intrinsics.b(receiver, "receiver$0");
        Intrinsics.b(type, "type");
        return i.e(d.a.b_2.a(receiver, type));
    }

    /**
     * Works like getIntSafely, except that a failure yields null rather than 0.
     */
    public static final String getStringSafely(JsonObject receiver, String key) {
        Intrinsics.b(receiver, "receiver$0");
        Intrinsics.b(key, "key");
        String value = null;

        try {
            JsonElement element = receiver.a(key);
            Intrinsics.a(element, "get(key)");
            value = element.b();
        } catch (Exception ignored) {
        }

        return value;
    }
}
