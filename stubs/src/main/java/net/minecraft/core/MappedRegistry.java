// Stand-in for Minecraft's MappedRegistry: a two-way map between ids and values, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /** Re-registering an id replaces its value. */
    public synchronized void register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        ResourceLocation oldId = byValue.put(value, id);
        if (oldId != null && !oldId.equals(id)) byId.remove(oldId);
    }

    @Nullable public synchronized T get(ResourceLocation id) { return byId.get(id); }

    @Nullable public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override @Nullable public ResourceLocation m_7981_(T value) { return getKey(value); }

    public synchronized Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byId.keySet()); }

    /**
     * The game's registries offer no removal.
     */
    public synchronized void removeNamespace(String ns) {
        byId.entrySet().removeIf(e -> {
            if (!e.getKey().getNamespace().equals(ns)) return false;
            byValue.remove(e.getValue());
            return true;
        });
    }
}
