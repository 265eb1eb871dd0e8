package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class, made on first use.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }

    /**
     * Drops every service, so the next use makes them anew for the application that starts.
     */
    public static synchronized void clear() {
        services.clear();
    }
}
