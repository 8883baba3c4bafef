/*
 * Routes events by integer code to annotated methods of registered objects, which are found by
 * reflection at every delivery. post runs deliver at once on the main thread and otherwise queues
 * it to the main looper, so subscribers always run there. The subscriber list is guarded by the
 * instance lock.
 */
package com.cyrivia.otc.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Event bus by code: post(code, event) calls, on the main thread, every @Subscribe(code) method of
 * the registered objects whose parameter accepts the event.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RxBus get() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // contains uses equals, so an object equal to one already registered is not added a second
        // time.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public synchronized void unRegister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final int code, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(code, event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(code, event);
                }
            });
        }
    }

    private void deliver(int code, Object event) {
        List<Object> targets;
        synchronized (this) {
            // Copying under the lock lets a subscriber register or unregister during delivery
            // without changing the current pass.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // Walks up to, but not into, Object, so both private methods and inherited methods are
            // found.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    Class<?>[] params = m.getParameterTypes();
                    // For code 5 and a String event, on(Object) and on(CharSequence) are called
                    // but on(Integer) is skipped; a null event passes the type test.
                    if (s == null || s.code() != code || params.length != 1
                            || (event != null && !params[0].isInstance(event))) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(target, event);
                    } catch (Exception e) {
                        // An exception from any subscriber is rethrown, which also ends delivery
                        // to the subscribers after it.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
