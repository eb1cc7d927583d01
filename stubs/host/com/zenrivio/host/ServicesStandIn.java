// Stand-in for the phone's activity manager side of services: binds and starts the app's services, which Robolectric only records.
package com.zenrivio.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class ServicesStandIn {
    private static final Map<String, Service> running = new HashMap<>();

    /** Makes each manifest service that hands out a binder reachable through bindService. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        running.clear();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            // Every service is created and bound here at once, whereas Android creates a service
            // only when a client binds to it or starts it.
            IBinder binder = service(info.name, intent).onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
            }
        }
    }

    /** Runs the start requests the app has made since the last call, as the phone would. */
    public static void runStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                // The startId is always 1 here, whereas Android gives each start request its own
                // startId.
                service(intent.getComponent().getClassName(), intent).onStartCommand(intent, 0, 1);
            }
        }
    }

    private static Service service(String name, Intent intent) {
        Service service = running.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, service);
        }
        return service;
    }
}
