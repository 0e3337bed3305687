/*
 * Checks how RxRetryExtension retries the IP insights call against the test backend. Server errors
 * and read timeouts are injected there, and the retry delays run on a TestScheduler installed as
 * the computation scheduler, not on real time.
 */
package bridavex.com.clientapisdk.general;

import static org.junit.Assert.assertEquals;

import bridavex.com.clientapisdk.SdkBackend;
import bridavex.com.clientapisdk.general.extensions.Extension;
import bridavex.com.clientapisdk.general.extensions.InterceptorExtension;
import bridavex.com.clientapisdk.general.extensions.RxRetryExtension;
import bridavex.com.clientapisdk.ip.entities.IpInsights;
import bridavex.com.clientapisdk.ip.managers.IpManager;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class RxRetryExtensionTest extends SdkBackend {

    private static final String INSIGHTS = "v1/users/current/insights";
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void useTestClock() {
        // Every computation scheduler is swapped for the test clock, so the retry delays wait for
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetClock() {
        // Restores the real schedulers, so the next test does not inherit the test clock.
        RxJavaPlugins.reset();
    }

    /** Runs the call; the retry delays (up to a minute each) pass on the test clock. */
    private TestObserver<IpInsights> insights(Extension... extensions) {
        TestObserver<IpInsights> observer = new IpManager(extensions).getIpInsights(null).test();
        while (!observer.awaitTerminalEvent(20, TimeUnit.MILLISECONDS)) clock.advanceTimeBy(1, TimeUnit.MINUTES);
        return observer;
    }

    @Test
    public void serverErrorsAreRetriedThreeTimes() {
        signedIn();
        // Three 503s followed by success still give one value, while four 503s surface the 503:
        // three retries, four attempts in all.
        backend.failNext(INSIGHTS, 3, 503);
        insights(configuration(), tokens, new RxRetryExtension()).assertValueCount(1);
        backend.failNext(INSIGHTS, 4, 503);
        assertEquals(503, ((HttpException) insights(configuration(), tokens, new RxRetryExtension()).errors().get(0)).code());
    }

    @Test
    public void timeoutIsRetried() {
        signedIn();
        backend.stallNext(INSIGHTS, 1, 2000);
        // The 300 ms read timeout is shorter than the 2000 ms stall, so the first attempt times
        // out and the retry succeeds.
        InterceptorExtension shortReadTimeout = chain -> chain.withReadTimeout(300, TimeUnit.MILLISECONDS).proceed(chain.request());
        insights(configuration(), tokens, new RxRetryExtension(), shortReadTimeout).assertValueCount(1);
    }
}
