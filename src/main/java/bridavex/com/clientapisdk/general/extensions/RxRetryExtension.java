package bridavex.com.clientapisdk.general.extensions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import retrofit2.HttpException;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An rx retry policy obtained from [getRetryCondition] retries a request that failed with a socket
 * timeout or a server error (HTTP 5xx) up to 3 times, each time after a longer random delay.
 */
public final class RxRetryExtension implements Extension {

    public final Function<Observable<Throwable>, ObservableSource<Object>> getRetryCondition() {
        // Created once per call to this method, so every error stream the returned function is
        // applied to shares this one counter.
        final AtomicInteger counter = new AtomicInteger();
        // Delay ranges in seconds for the first, second and third retry.
        final IntRange[] attempts = new IntRange[]{
                new IntRange(1, 15),
                new IntRange(15, 30),
                new IntRange(30, 60)};

        return (Function) new Function<Observable<Throwable>, Observable<Object>>() {
            public final Observable<Object> apply(Observable<Throwable> errors) {
                Intrinsics.checkParameterIsNotNull(errors, "errors");
                return errors.flatMap((Function) (new Function<Throwable, Observable<?>>() {
                    public final Observable apply(Throwable exception) {
                        Intrinsics.checkParameterIsNotNull(exception, "exception");
                        boolean isTimeout = exception instanceof SocketTimeoutException;
                        boolean isServerError = exception instanceof HttpException
                                && ((HttpException) exception).code() >= 500;

                        // The || short-circuits, so non-retryable errors pass straight through
                        // without touching the counter. Retryable ones increment it, and counter
                        // values 1..3 pick attempts[0..2], so the third retry uses attempts[2]
                        // (30..60). The fourth retryable failure makes the counter 4, and it is
                        // emitted as the error.
                        return !isTimeout && !isServerError || counter.incrementAndGet() > 3
                                ? Observable.error(exception)
                                : Observable.timer(RangesKt.random(attempts[counter.intValue() - 1],
                                                Random.Default),
                                TimeUnit.SECONDS);
                    }
                }));
            }
        };
    }
}
