package com.example.cfblelibrary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls made on any reader callback interface: OnData arguments (and the thread that gave them), OnError throwables, the rest by name. */
public class Rec implements InvocationHandler {
    /**
     * Callbacks may come from the library's polling thread while the test thread reads, hence
     * copy-on-write lists.
     */
    public final List<Object[]> data = new CopyOnWriteArrayList<>();
    public final List<Throwable> errors = new CopyOnWriteArrayList<>();
    public final List<String> others = new CopyOnWriteArrayList<>();
    /**
     * volatile, so the test thread sees the thread the last OnData came from.
     */
    public volatile Thread dataThread;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("OnData")) {
            dataThread = Thread.currentThread();
            data.add(args);
        } else if (method.getName().equals("OnError")) {
            errors.add((Throwable) args[0]);
        } else {
            others.add(method.getName());
        }
        // Every call answers null, which fits void callback methods.
        return null;
    }

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    public String error() {
        // Gives only the first error's message, or null when no error was reported.
        return errors.isEmpty() ? null : errors.get(0).getMessage();
    }

    /** Waits up to the given time for the condition. */
    public static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition met during the last sleep still
        // counts.
        return condition.getAsBoolean();
    }
}
