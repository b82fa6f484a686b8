// Stand-in for Forge's IForgeRegistry: id ↔ value lookups over one of the game's registries.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;
import java.util.Set;

public interface IForgeRegistry<V> {
    @Nullable ResourceLocation getKey(V value);

    @Nullable V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    /** Registers (or replaces) a value under key; used by DeferredRegister during registration. */
    void register(ResourceLocation key, V value);

    /** Name of this registry, e.g. minecraft:enchantment. */
    ResourceLocation getRegistryName();
}
