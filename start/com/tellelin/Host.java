package com.tellelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.tellelin.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the README start and the tests. Robolectric is no Android system: it
 * starts no service on bindService or startService and lists no running services. So this hands
 * RadioController's binding the real RadioService, runs the services the app starts and stops
 * (a stopped one ends once nothing binds it), calls onUnbind when the last client unbinds, reports
 * the running services to ActivityManager, relays the media session's transport controls to its
 * callback, and runs the main looper while network answers arrive.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<?>> services = new LinkedHashMap<>();
    private int unbinds;

    public Host() {
        RadioService radio = run(RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(null));
        report();
    }

    /** The running service of that class, created first when it isn't running. */
    public <T extends Service> T run(Class<T> type) {
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService(type).create());
            if (type == RadioService.class) {
                relay(((RadioService) services.get(type).get()).getMediaSession());
            }
        }
        return type.cast(services.get(type).get());
    }

    /**
     * Robolectric has no media-session service, so a session's own controller reaches nothing:
     * this hands its play, pause and stop to the session's callback, as the system does.
     */
    private void relay(MediaSessionCompat session) {
        MediaController controller = (MediaController) session.getController().getMediaController();
        Object binder = ReflectionHelpers.getField(controller, "mSessionBinder");
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(binder.getClass().getClassLoader(),
                binder.getClass().getInterfaces(), (proxy, method, args) -> {
                    Object handler = ReflectionHelpers.getField(session.getMediaSession(), "mCallback");
                    MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
                    switch (method.getName()) {
                        case "play": callback.onPlay(); return null;
                        case "pause": callback.onPause(); return null;
                        case "stop": callback.onStop(); return null;
                        default: return method.invoke(binder, args);
                    }
                }));
    }

    public boolean isRunning(Class<?> type) {
        return services.containsKey(type);
    }

    /** Runs the main looper for about that long, handing the services what the app asked. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds; fails after a minute. */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle(50);
        }
    }

    private void deliver() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            Service service = run(type(intent));
            ReflectionHelpers.setField(shadowOf(service), "selfStopped", false);
            services.get(type(intent)).withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<?> stopped = services.remove(type(intent));
            if (stopped != null) {
                stopped.destroy();
            }
        }
        boolean bound = !shadow.getBoundServiceConnections().isEmpty();
        if (shadow.getUnboundServiceConnections().size() > unbinds) {
            unbinds = shadow.getUnboundServiceConnections().size();
            if (!bound && services.containsKey(RadioService.class)) {
                services.get(RadioService.class).unbind();
            }
        }
        for (Class<?> type : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(type).get()).isStoppedBySelf() && !(bound && type == RadioService.class)) {
                services.remove(type).destroy();
            }
        }
        report();
    }

    private Class<? extends Service> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Map.Entry<Class<?>, ServiceController<?>> entry : services.entrySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, entry.getKey());
            ShadowService service = shadowOf(entry.getValue().get());
            info.foreground = service.getLastForegroundNotification() != null && !service.isForegroundStopped();
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
