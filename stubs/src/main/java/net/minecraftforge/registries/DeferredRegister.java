// Stand-in for Forge's DeferredRegister: entries declared up front, created and registered when RegisterEvent fires on the mod bus.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Listener listener = new Listener();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        ResourceLocation id = new ResourceLocation(modid, name);
        if (entries.putIfAbsent(id, sup) != null) throw new IllegalArgumentException("Duplicate registration " + id);
        return new RegistryObject<>(id, registry);
    }

    /** Hooks this register into the mod bus: its entries are created when registration fires there. */
    public void register(IEventBus bus) { bus.register(listener); }

    public class Listener {
        @SubscribeEvent
        public void onRegister(RegisterEvent event) {
            if (event.getForgeRegistry() != registry) return;
            entries.forEach((id, sup) -> registry.register(id, sup.get()));
        }
    }
}
