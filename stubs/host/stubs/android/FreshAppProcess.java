// Host piece (stand-in for Android's process start): on a device every launch of the app is a new process, so the
// app's Application starts Koin with an empty global context. Robolectric keeps static state between tests in one
// sandbox; this plugin (META-INF/services) stops the Koin context the previous test's Application started.
package stubs.android;

import org.koin.core.context.GlobalContextKt;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class FreshAppProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        GlobalContextKt.stopKoin();
    }
}
