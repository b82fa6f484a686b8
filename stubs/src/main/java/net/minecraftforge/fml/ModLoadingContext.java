// Stand-in for Forge's ModLoadingContext: per-mod context (mod bus, registered configs, extension points).
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.*;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> CONTEXTS = new LinkedHashMap<>();
    private static ModLoadingContext active;

    private final EventBus modEventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new LinkedHashMap<>();

    public static synchronized ModLoadingContext get() {
        // Falls back to a context for "minecraft" if none is active; Forge keeps the loading mod's
        // context per thread.
        if (active == null) active = forMod("minecraft");
        return active;
    }

    /**
     * The type is dropped; Forge's ModConfig keeps it.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        configs.add(new ModConfig(spec, fileName));
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends T> point, Supplier<T> factory) {
        extensionPoints.put(point, factory);
    }

    // ---- host side ----
    /** The context of modId (created on first use), made the active one. */
    public static synchronized ModLoadingContext forMod(String modId) {
        active = CONTEXTS.computeIfAbsent(modId, id -> new ModLoadingContext());
        return active;
    }

    /** Forget every context (mod buses, configs, extension points). */
    public static synchronized void reset() {
        CONTEXTS.clear();
        active = null;
    }

    public static synchronized List<ModLoadingContext> all() { return new ArrayList<>(CONTEXTS.values()); }

    public EventBus getModEventBus() { return modEventBus; }
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable((T) s.get());
    }
}
