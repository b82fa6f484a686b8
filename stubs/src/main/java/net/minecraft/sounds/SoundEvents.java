// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under their game ids.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Defines only these six sounds, a small part of the game's list.
 */
public final class SoundEvents {
    public static final SoundEvent f_271452_ = reg("item.brush.brushing.generic");
    public static final SoundEvent PILLAGER_CELEBRATE = reg("entity.pillager.celebrate");
    public static final SoundEvent VILLAGER_TRADE = reg("entity.villager.trade");
    public static final SoundEvent EVOKER_CELEBRATE = reg("entity.evoker.celebrate");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = reg("entity.illusioner.cast_spell");
    public static final SoundEvent WITCH_CELEBRATE = reg("entity.witch.celebrate");

    private static SoundEvent reg(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        SoundEvent s = SoundEvent.createVariableRangeEvent(id);
        BuiltInRegistries.SOUND_EVENT.register(id, s);
        return s;
    }

    private SoundEvents() {}
}
