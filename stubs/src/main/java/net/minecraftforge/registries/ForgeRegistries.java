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

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Wrapper<>(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Wrapper<>(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new Wrapper<>(BuiltInRegistries.ENCHANTMENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Wrapper<>(BuiltInRegistries.f_256780_);

    /** Host side: every registry, in the order registration fires. */
    public static List<IForgeRegistry<?>> all() { return List.of(BLOCKS, SOUND_EVENTS, ENCHANTMENTS, ENTITY_TYPES); }

    private record Wrapper<V>(MappedRegistry<V> registry) implements IForgeRegistry<V> {
        @Override @Nullable public ResourceLocation getKey(V value) { return registry.getKey(value); }
        @Override @Nullable public V getValue(ResourceLocation key) { return registry.get(key); }
        /**
         * Registers at any time; Forge's registries reject objects added after registration has
         * closed.
         */
        @Override public void register(ResourceLocation key, V value) { registry.register(key, value); }
    }
}
