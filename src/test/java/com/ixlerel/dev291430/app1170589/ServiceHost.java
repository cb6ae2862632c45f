package com.ixlerel.dev291430.app1170589;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Android's part for services under Robolectric: hands a bound service's binder over, runs each startService intent on one instance per service class and waits for their work. */
final class ServiceHost {
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    ServiceHost() {
        // Each test is a new process: no receiver of an earlier test's screens is registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    <T extends Service> T get(Class<T> type) {
        return type.cast(services.get(type.getName()));
    }

    /** Creates the service and hands its binder to whoever binds it, as Android would. */
    <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        services.put(type.getName(), service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
        return service;
    }

    /** Hands each pending start intent to its service, created on its first start. */
    void deliver() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Runs the main looper, the pending starts and each IntentService's worker until all are idle. */
    void drain() throws ClassNotFoundException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            deliver();
            for (Service service : services.values()) {
                if (service instanceof IntentService) {
                    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
                }
            }
        } while (!main.isIdle() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    }

    /** Drains until done holds, for work on other threads (an AsyncTask); fails after 10 s. */
    void runUntil(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            drain();
        }
    }

    /** Destroys every service, as when the process ends. */
    void destroyAll() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }
}
