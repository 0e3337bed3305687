// Stand-in for the part of Android's activity manager that Robolectric leaves out (named in robolectric.properties):
// binding to or starting one of the app's own services creates that service once, hands out its onBind binder and
// delivers start commands to it on the main thread, as a device does; a service that stopped itself is created anew.
package stubs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    @SuppressWarnings("unchecked")
    private static synchronized ServiceController<? extends Service> service(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) return null;
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        // The map is static and outlives a test's application (custom shadows' resetters are not run).
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()
                || controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName())).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(component.getClassName(), controller);
        }
        return controller;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> controller = service(intent);
        if (controller != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), controller.get().onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    // startForegroundService reaches this too (ShadowContextImpl passes it on to startService).
    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        deliver(intent);
        return name;
    }

    private static void deliver(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> controller = service(intent);
            if (controller != null) controller.withIntent(intent).startCommand(0, ++startId);
        });
    }
}
