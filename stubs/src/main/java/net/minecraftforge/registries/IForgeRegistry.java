// Stand-in for Forge's IForgeRegistry: id ↔ value lookups over one of the game's registries.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;

public interface IForgeRegistry<V> {
    @Nullable ResourceLocation getKey(V value);

    @Nullable V getValue(ResourceLocation key);

    /** Registers (or replaces) a value under key; used by DeferredRegister during registration. */
    void register(ResourceLocation key, V value);
}
