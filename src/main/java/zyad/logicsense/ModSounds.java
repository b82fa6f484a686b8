/*
 * Declares the mod's sound events through a deferred register under the logicsense namespace, so
 * the two alert horns exist as registry objects. They are only created when SOUNDS is registered
 * to an event bus.
 */
package zyad.logicsense;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "logicsense");

    // Alert horns played by BrainHandler when an illager or a villager alerts its allies.
    public static final RegistryObject<SoundEvent> ALERT_ILLAGER = register("alert_illager");
    public static final RegistryObject<SoundEvent> ALERT_VILLAGER = register("alert_villager");

    /**
     * Uses a variable-range event, so how far the sound is heard grows with the volume the caller
     * plays it at; the alert test expects volume 2.0.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(new ResourceLocation("logicsense", name)));
    }
}
