/*
 * Gives eligible guard mobs a temporary home. While a mob is busy, its position is recorded once;
 * after it has been idle for a drawn wait, it walks back there and the home is cleared. All state
 * lives in the mob's persistent NBT, so it stays with the entity. Eligibility is computed on the
 * first tick and cached under IsGuardPostMob, and the cached result is not recomputed afterward.
 */
package zyad.logicsense;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "logicsense", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GuardPostHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        Level level = event.getEntity().m_9236_();
        if (level.m_5776_()) return;

        if (!(event.getEntity() instanceof Mob mob)) return;

        CompoundTag nbt = mob.getPersistentData();

        if (!nbt.m_128441_("IsGuardPostMob")) {
            nbt.m_128379_("IsGuardPostMob", LogicSenseLib.isEligibleGuardMob(mob));
        }

        if (!nbt.m_128471_("IsGuardPostMob")) {
            return;
        }

        boolean isDynamicHomeSet = nbt.m_128471_("DynamicHomeSet");

        // Busy means having an m_5448_() value, an ActiveBehavior that is not exactly IDLE, or a
        // raid at the mob's position.
        boolean isBusy = false;

        if (mob.m_5448_() != null) isBusy = true;

        String activeBehavior = nbt.m_128461_("ActiveBehavior");
        if (!"IDLE".equals(activeBehavior)) isBusy = true;

        // A raid at the mob's position also counts as busy
        if (!isBusy && level instanceof ServerLevel serverLevel) {
            if (serverLevel.m_8832_(mob.m_20183_()) != null) {
                isBusy = true;
            }
        }

        if (isBusy) {
            // The home is captured only on the first busy tick, so it stays fixed through a long
            // fight.
            if (!isDynamicHomeSet) {
                nbt.m_128347_("DynamicHomeX", mob.m_20185_());
                nbt.m_128347_("DynamicHomeY", mob.m_20186_());
                nbt.m_128347_("DynamicHomeZ", mob.m_20189_());
                nbt.m_128379_("DynamicHomeSet", true);
            }

            // Each busy tick resets the idle counter, so the wait restarts whenever the mob
            // becomes busy again.
            nbt.m_128405_("ReturnTimer", 0);

            if (nbt.m_128451_("TargetWaitTime") == 0) {
                // The wait is drawn only while it is zero, and it is reset only on arrival home,
                // so it is drawn once per trip.
                nbt.m_128405_("TargetWaitTime", 300 + mob.m_217043_().m_188503_(301));
            }

        } else {
            if (!isDynamicHomeSet) return;

            int timer = nbt.m_128451_("ReturnTimer") + 1;
            nbt.m_128405_("ReturnTimer", timer);

            if (timer >= nbt.m_128451_("TargetWaitTime")) {
                double hx = nbt.m_128459_("DynamicHomeX");
                double hy = nbt.m_128459_("DynamicHomeY");
                double hz = nbt.m_128459_("DynamicHomeZ");

                if (mob.m_20275_(hx, hy, hz) > 9.0) {
                    // Beyond the 9.0 threshold, the move order is reissued when m_26571_() is true
                    // or on every 40th f_19797_, not on every tick.
                    if (mob.m_21573_().m_26571_() || (mob.f_19797_ % 40 == 0)) {
                        mob.m_21573_().m_26519_(hx, hy, hz, 1.0);
                    }
                } else {
                    // Arriving stops navigation and clears the home, timer and wait, so the next
                    // busy spell records a fresh home.
                    mob.m_21573_().m_26573_();
                    nbt.m_128379_("DynamicHomeSet", false);
                    nbt.m_128405_("ReturnTimer", 0);
                    nbt.m_128405_("TargetWaitTime", 0);
                }
            }
        }
    }
}
