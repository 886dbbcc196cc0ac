/*
 * A single process-wide registry that maps each key to at most one component; register and get are
 * synchronised on that one instance.
 */
package com.brivitra.patientengagement.core.component;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the components that the app registers at start, one per key.
 */
public class ComponentAPIProvider {
    private static final ComponentAPIProvider provider = new ComponentAPIProvider();
    private final Map<ComponentAPIKey, IComponentAPI> components = new EnumMap<>(ComponentAPIKey.class);

    public static ComponentAPIProvider getComponentAPIProvider() {
        return provider;
    }

    public synchronized void register(ComponentAPIKey key, IComponentAPI component) {
        // Registering again under the same key replaces the earlier component.
        components.put(key, component);
    }

    /**
     * The component registered under the key, or null when none is or it is not of that type.
     */
    public synchronized <T extends IComponentAPI> T get(ComponentAPIKey key, Class<T> type) {
        IComponentAPI component = components.get(key);
        // A mismatched type gives null rather than a ClassCastException; an empty slot also gives
        // null, since isInstance(null) is false.
        return type.isInstance(component) ? type.cast(component) : null;
    }
}
