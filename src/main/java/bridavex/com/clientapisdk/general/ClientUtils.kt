package bridavex.com.clientapisdk.general

import com.google.gson.JsonObject

import bridavex.com.clientapisdk.general.extensions.Extension

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Any exception while reading the value yields 0. A stored 0 and a missing or unreadable value
 * therefore look the same to callers.
 */
fun JsonObject.getIntSafely(key: String): Int {
    var value = 0

    try {
        val element = get(key)
        value = element.asInt
    } catch (ignored: Exception) {
    }

    return value
}

/**
 * A null retryCondition returns the receiver unchanged, with no retry behaviour added.
 */
fun <T> Observable<T>.applyRetryCondition(retryCondition: Function<Observable<Throwable>, ObservableSource<Any>>?): Observable<T> {
    return if (retryCondition != null) retryWhen(retryCondition) else this
}

fun <T> findExtension(receiver: Array<out Extension>, type: Class<T>): T? {
    return receiver.filterIsInstance(type).firstOrNull()
}

/**
 * Works like getIntSafely, except that a failure yields null rather than 0.
 */
fun JsonObject.getStringSafely(key: String): String? {
    var value: String? = null

    try {
        val element = get(key)
        value = element.asString
    } catch (ignored: Exception) {
    }

    return value
}
