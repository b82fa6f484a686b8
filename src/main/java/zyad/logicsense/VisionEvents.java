/*
 * Cancels a mob's change to a new target whenever VisionHandler.canMobSeeTarget reports that
 * target unseen, so mobs only take targets they can see.
 */
package zyad.logicsense;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "logicsense", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VisionEvents {

    @SubscribeEvent
    public static void onLivingTarget(LivingChangeTargetEvent event) {
        // A change that clears the target (a null new target) is never checked or cancelled.
        if (event.getEntity() instanceof Mob mob && event.getNewTarget() != null) {
            boolean canSee = VisionHandler.canMobSeeTarget(mob, event.getNewTarget());
            if (!canSee) {
                event.setCanceled(true);
            }
        }
    }
}
