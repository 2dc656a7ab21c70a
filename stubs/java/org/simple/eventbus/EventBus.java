// Stand-in for AndroidEventBus (org.simple.eventbus, not served by Maven Central): only the members the app calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers on the main thread, to subscribers whose tag matches and whose parameter takes the event. */
public class EventBus {
    static final String DEFAULT_TAG = "";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event, tag);
        else main.post(() -> deliver(event, tag));
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : subscribers)
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber mark = method.getAnnotation(Subscriber.class);
                if (mark == null || !mark.tag().equals(tag) || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
            }
    }
}
