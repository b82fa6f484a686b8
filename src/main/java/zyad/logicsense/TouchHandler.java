/*
 * Makes touch-sensitive mobs react to hits from attackers that fail their m_142582_ and m_217066_
 * checks. onMobAttacked stores the attacker's position and id in persistent NBT and requests
 * TOUCH_RECON; onLivingTick then walks the mob toward that spot for up to 160 ticks, spins for 60
 * ticks and asks for IDLE. The mob switches to COMBAT early once the attacker or its current
 * target passes those checks. The @SubscribeEvent methods are instance methods and the class has
 * no subscriber annotation, so an instance has to be registered on the event bus.
 */
package zyad.logicsense;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class TouchHandler {

    /**
     * TOUCH_RANGE widens the contact box; MAX_MOVE_TICKS and INVESTIGATE_TICKS are 8 and 3 seconds
     * at 20 ticks per second.
     */
    private static final double TOUCH_RANGE = 0.5;
    private static final long MAX_MOVE_TICKS = 160;
    private static final long INVESTIGATE_TICKS = 60;

    // --- HELPER: Strict Hostile Check ---
    private static boolean isHostile(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Matching uses the registry id string; a type with no registry key never counts as
        // hostile.
        return id != null && LogicSenseLib.HOSTILE_MOBS.contains(id.toString());
    }

    // --- HELPER: Passive Check ---
    private static boolean isPassive(LivingEntity entity) {
        if (entity == null) return false;

        // Define what generally counts as "safe" category
        boolean isPeacefulType = entity instanceof Animal
                || entity instanceof net.minecraft.world.entity.animal.WaterAnimal
                || entity instanceof net.minecraft.world.entity.ambient.AmbientCreature
                || entity instanceof net.minecraft.world.entity.npc.AbstractVillager;

        // Neutral mobs and mobs listed as hostile are never passive
        if (entity instanceof NeutralMob || isHostile(entity)) {
            return false;
        }

        return isPeacefulType;
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_9236_().f_46443_) return;

        // Skip processing if it's a peaceful animal/villager
        if (isPassive(mob)) return;
        if (!isTouchSensitive(mob)) return;

        CompoundTag data = mob.getPersistentData();

        // Check State
        boolean isReacting = data.m_128451_("ReactionTicks") > 0 && data.m_128451_("ReactionTicks") < 20;
        boolean isSearching = "TOUCH_RECON".equals(data.m_128461_("ActiveBehavior"));

        // --- SEARCH LOGIC ---
        if (isSearching) {
            // The attacker is looked up by entity id every tick; a missing or non-living result
            // just skips this early switch to COMBAT.
            int attackerId = data.m_128451_("ls_touchAttackerId");
            Entity attackerEnt = mob.m_9236_().m_6815_(attackerId);

            if (attackerEnt instanceof LivingEntity attacker && (mob.m_142582_(attacker) || mob.m_217066_(attacker))) {
                LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.COMBAT);
                mob.m_6710_(attacker);
                data.m_128379_("IsSearching", false);
                data.m_128379_("IsInvestigating", false);
                data.m_128473_("ls_touchAttackerId");
                return;
            }

            LivingEntity target = mob.m_5448_();
            LivingEntity revengeTarget = mob.m_21188_();
            // Targets that fail m_142582_ are dropped so the search, not a stale target, drives
            // the mob; only a target that still passes hands over to COMBAT below.
            if (target != null && !mob.m_142582_(target)) mob.m_6710_(null);
            if (revengeTarget != null && !mob.m_142582_(revengeTarget)) mob.m_6703_(null);

            if (mob.m_5448_() != null && mob.m_142582_(mob.m_5448_())) {
                LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.COMBAT);
                data.m_128379_("IsSearching", false);
                data.m_128379_("IsInvestigating", false);
                data.m_128473_("ls_touchAttackerId");
                return;
            }
        }

        // --- ACCIDENTAL HIT ---
        if (mob.m_5448_() != null) return;

        // Non-passive entities within TOUCH_RANGE of the mob's box turn its head toward them each
        // tick; players passing m_7500_ are excluded.
        List<LivingEntity> nearEntities = mob.m_9236_().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(TOUCH_RANGE),
                e -> e != mob && !(e instanceof Player p && p.m_7500_()) && !isPassive(e)
        );

        for (LivingEntity e : nearEntities) {
            mob.m_21563_().m_24960_(e, 100.0F, 100.0F);
        }

        // --- SNIFFING / INVESTIGATING ---
        if (isSearching && !isReacting) {
            long currentTime = mob.m_9236_().m_46467_();
            double hitX = data.m_128459_("HitX");
            double hitY = data.m_128459_("HitY");
            double hitZ = data.m_128459_("HitZ");

            if (!data.m_128471_("IsInvestigating")) {
                long moveElapsed = currentTime - data.m_128454_("SearchStartTime");
                double distSq = mob.m_20275_(hitX, mob.m_20186_(), hitZ);

                // Walking continues while under 160 ticks and farther than 1.5 blocks (2.25 =
                // 1.5²); the Y used is the mob's own, so only X and Z distance count.
                if (moveElapsed < MAX_MOVE_TICKS && distSq > 2.25) {
                    // The path is reissued every 15 game ticks, or on any tick where the m_26572_
                    // check fails.
                    if (currentTime % 15 == 0 || !mob.m_21573_().m_26572_()) {
                        mob.m_21573_().m_26519_(hitX, hitY, hitZ, 1.2);
                    }
                    mob.m_21563_().m_24950_(hitX, hitY + mob.m_20192_(), hitZ, 30.0F, 30.0F);
                } else {
                    // Reaching the spot and running out of time both start investigating at the
                    // current time.
                    data.m_128379_("IsInvestigating", true);
                    data.m_128356_("InvestigateStartTime", currentTime);
                    mob.m_21573_().m_26573_();
                }
            } else {
                long investigateElapsed = currentTime - data.m_128454_("InvestigateStartTime");
                if (investigateElapsed < INVESTIGATE_TICKS) {
                    mob.m_21573_().m_26573_();
                    // 15 degrees per tick over 60 ticks adds 900 degrees, two and a half turns.
                    float yaw = mob.m_146908_() + 15.0f;
                    mob.m_146922_(yaw);
                    mob.m_5616_(yaw);
                } else {
                    // The search ends only when ActiveBehavior changes, because isSearching is
                    // read from that string and not from the IsSearching flag.
                    LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                    data.m_128379_("IsSearching", false);
                    data.m_128379_("IsInvestigating", false);
                }
            }
        }
    }

    @SubscribeEvent
    public void onMobAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Damage sources with no m_7639_ entity are ignored.
        if (event.getSource().m_7639_() == null) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            if (attacker instanceof Player p && p.m_7500_()) return;

            // Peaceful animals/villagers do not react to unseen attackers
            if (isPassive(mob)) return;
            if (!isTouchSensitive(mob)) return;

            // Only an attacker that fails both checks starts a search, and the recorded spot is
            // where the attacker stood when it hit.
            if (!mob.m_142582_(attacker) && !mob.m_217066_(attacker)) {
                if (LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.TOUCH_RECON)) {
                    CompoundTag data = mob.getPersistentData();
                    data.m_128379_("IsSearching", true);
                    data.m_128379_("IsInvestigating", false);
                    data.m_128356_("SearchStartTime", mob.m_9236_().m_46467_());
                    data.m_128347_("HitX", attacker.m_20185_());
                    data.m_128347_("HitY", attacker.m_20186_());
                    data.m_128347_("HitZ", attacker.m_20189_());
                    data.m_128405_("ls_touchAttackerId", attacker.m_19879_());

                    // Both values that the search pruning also clears are reset, so the m_5448_
                    // check in onLivingTick lets the search run.
                    mob.m_6710_(null);
                    mob.m_6703_(null);
                }
            }
        }
    }

    /**
     * Listed hostile types and NeutralMob instances qualify; any other mob qualifies only if its
     * registry id is in HEARING_MOBS.
     */
    private boolean isTouchSensitive(Mob mob) {
        if (isHostile(mob)) return true;
        if (mob instanceof NeutralMob) return true;

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return id != null && LogicSenseLib.HEARING_MOBS.contains(id.toString());
    }
}
