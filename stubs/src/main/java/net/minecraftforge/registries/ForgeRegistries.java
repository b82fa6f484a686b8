// Stand-in for Forge's ForgeRegistries: Forge views over the game's built-in registries (same entries).
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

import javax.annotation.Nullable;
import java.util.List;
import java.util.Set;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Wrapper<>("block", BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Wrapper<>("sound_event", BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new Wrapper<>("enchantment", BuiltInRegistries.ENCHANTMENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Wrapper<>("entity_type", BuiltInRegistries.f_256780_);

    /** Host side: every registry, in the order registration fires. */
    public static List<IForgeRegistry<?>> all() { return List.of(BLOCKS, SOUND_EVENTS, ENCHANTMENTS, ENTITY_TYPES); }

    private record Wrapper<V>(ResourceLocation name, MappedRegistry<V> registry) implements IForgeRegistry<V> {
        Wrapper(String name, MappedRegistry<V> registry) { this(new ResourceLocation("minecraft", name), registry); }

        @Override @Nullable public ResourceLocation getKey(V value) { return registry.getKey(value); }
        @Override @Nullable public V getValue(ResourceLocation key) { return registry.get(key); }
        @Override public boolean containsKey(ResourceLocation key) { return registry.get(key) != null; }
        @Override public Set<ResourceLocation> getKeys() { return registry.keySet(); }
        @Override public void register(ResourceLocation key, V value) { registry.register(key, value); }
        @Override public ResourceLocation getRegistryName() { return name; }
    }
}
