/*
 * Runs a per-tick scent behaviour for mobs whose type id is listed in LogicSenseLib.SMELLING_MOBS.
 * Every fifth game tick they look for weakened living entities that isEnemy accepts, and when
 * LogicsenseStateManager grants SMELLING they walk toward where that target stood. Progress lives
 * in the mob's persistent NBT as a stage: moving until arrival or timeout, then looking, where the
 * mob spins once, then finish, which resets the stage and asks for IDLE. A live m_5448_ value on
 * the mob ends the behaviour at any stage.
 */
package zyad.logicsense;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "logicsense", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SmellingHandler {

    /**
     * Values stored in the SmallEventStage tag; onLivingTick picks the stage handler from them.
     */
    private static final int STAGE_NONE = 0;
    private static final int STAGE_MOVING = 1;
    private static final int STAGE_LOOKING = 2;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!SmellingConfig.ENABLE_SMELLING_SYSTEM.get()) return;

        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !(entity instanceof Mob mob)) return;

        CompoundTag data = entity.getPersistentData();
        long currentTime = entity.m_9236_().m_46467_();

        // A stage counts only while ActiveBehavior reads SMELLING, so a stage value left behind
        // after another behaviour took over is ignored.
        boolean isActive = "SMELLING".equals(data.m_128461_("ActiveBehavior"));
        int stage = data.m_128451_("SmallEventStage");

        // Target Check
        if (isActive && mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
            // finishBigEvent resets the stage, records the end time and stops navigation, so the
            // scent chase gives way once the mob holds a live target.
            finishBigEvent(mob, data, currentTime);
            return;
        }

        // The moving stage returns at once, so no new scan runs while the mob walks.
        if (isActive && stage == STAGE_MOVING) {
            handleMovingLogic(mob, data, currentTime);
            return;
        }

        if (isActive && stage == STAGE_LOOKING) {
            handleLookingLogic(mob, data, currentTime);
            // Continue to scent scanning
        }

        // --- SCENT SCAN ---
        if (mob.m_5448_() != null && !isActive) return;

        // IsSmeller is computed once per mob from its type id and cached in NBT, so later changes
        // to SMELLING_MOBS do not affect mobs that already carry the tag.
        if (!data.m_128441_("IsSmeller")) {
            String smellerID = EntityType.m_20613_(mob.m_6095_()).toString();
            data.m_128379_("IsSmeller", LogicSenseLib.SMELLING_MOBS.contains(smellerID));
        }

        if (!data.m_128471_("IsSmeller")) return;
        // Scans run only on game times divisible by 5, which is four times a second at 20 ticks
        // per second; non-smellers have already left before this check.
        if (currentTime % 5 != 0) return;

        double currentRange = SmellingConfig.SMELL_RANGE.get();
        // Candidates come from an area built from the mob's bounding box and currentRange and are
        // filtered to other entities passing m_6084_; the rain check below is the only explicit
        // distance test.
        List<LivingEntity> targets = entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(currentRange),
                target -> target != entity && target.m_6084_());

        for (LivingEntity target : targets) {
            // Creative and spectator players cannot be smelled
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
                continue;
            }

            float hp = target.m_21223_();
            float maxHp = target.m_21233_();
            double threshold = SmellingConfig.SMELL_HEALTH_THRESHOLD.get();

            // hp > 0 skips dead targets. Example with threshold 0.5 and max health 20: hp 10
            // passes, hp 10.5 does not.
            if (hp > 0.0f && hp <= maxHp * threshold) {
                if (isEnemy(mob, target)) {
                    // Water Check
                    if (SmellingConfig.ENABLE_WATER_BLOCKING.get() && target.m_20069_()) continue;

                    // Rain Check
                    if (SmellingConfig.ENABLE_RAIN_EFFECT.get() && isExposedToRain(target)) {
                        // In rain the cap is compared in squared form: with 12 the limit is 144,
                        // so a target 13 blocks away (169) is skipped.
                        double rainRange = SmellingConfig.SMELL_RANGE_RAIN.get();
                        double distSq = entity.m_20280_(target);
                        if (distSq > rainRange * rainRange) continue;
                    }

                    // Only a mob without a target claims SMELLING; the first candidate whose
                    // transition succeeds wins and the loop stops, so one scent is followed at a
                    // time.
                    if (mob.m_5448_() == null) {
                        if (LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.SMELLING)) {
                            startBigEvent(mob, data, target, currentTime);
                            break;
                        }
                    }
                }
            }
        }
    }

    private static boolean isExposedToRain(LivingEntity entity) {
        BlockPos pos = entity.m_20183_();
        // Rain exposure needs both level checks to pass at the target's block position.
        return entity.m_9236_().m_46758_(pos) && entity.m_9236_().m_45527_(pos);
    }

    private static void startBigEvent(Mob mob, CompoundTag data, LivingEntity target, long currentTime) {
        // Target coordinates are copied into NBT so the chase heads for where the scent was picked
        // up, not wherever the target moves afterwards.
        data.m_128379_("BigEventActive", true);
        data.m_128405_("SmallEventStage", STAGE_MOVING);
        data.m_128356_("BigEventStartTime", currentTime);

        data.m_128347_("SmellTargetX", target.m_20185_());
        data.m_128347_("SmellTargetY", target.m_20186_());
        data.m_128347_("SmellTargetZ", target.m_20189_());
        data.m_128347_("SmellTargetEyeY", target.m_20188_());

        double speed = SmellingConfig.SMELL_MOVEMENT_SPEED.get();
        // Navigation is issued only here with the configured speed multiplier; handleMovingLogic
        // watches it but never reissues it.
        mob.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
    }

    private static void handleMovingLogic(Mob mob, CompoundTag data, long currentTime) {
        long startTime = data.m_128454_("BigEventStartTime");
        double tx = data.m_128459_("SmellTargetX");
        double ty = data.m_128459_("SmellTargetY");
        double tz = data.m_128459_("SmellTargetZ");

        // The look point is the stored position raised by the mob's own m_20192_ value, not by
        // SmellTargetEyeY.
        double lookY = ty + mob.m_20192_();
        mob.m_21563_().m_24946_(tx, lookY, tz);

        // The mob switches to looking when the m_26571_ check passes or it is within squared
        // distance 1 of the stored point; otherwise, after more than 100 ticks (5 seconds) since
        // the start, the behaviour is abandoned.
        if (mob.m_21573_().m_26571_() || mob.m_20275_(tx, ty, tz) < 1.0) {
            mob.m_21573_().m_26573_();
            data.m_128405_("SmallEventStage", STAGE_LOOKING);
            // LookTimer restarts at 0 so the looking stage always gets its full 80 ticks.
            data.m_128405_("LookTimer", 0);
        }
        else if (currentTime - startTime > 100) {
            finishBigEvent(mob, data, currentTime);
        }
    }

    private static void handleLookingLogic(Mob mob, CompoundTag data, long currentTime) {
        int lookTimer = data.m_128451_("LookTimer");

        // Each tick adds 4.5 degrees of yaw for 80 ticks: 4.5 × 80 = 360, one full turn before
        // finishing.
        if (lookTimer < 80) {
            float yaw = mob.m_146908_() + 4.5f;
            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
            mob.m_5618_(yaw);
            data.m_128405_("LookTimer", lookTimer + 1);
        } else {
            finishBigEvent(mob, data, currentTime);
        }
    }

    private static void finishBigEvent(Mob mob, CompoundTag data, long currentTime) {
        // The transition result is ignored; NBT and navigation are reset either way so the mob
        // does not stay stuck in a stage.
        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
        data.m_128379_("BigEventActive", false);
        data.m_128405_("SmallEventStage", STAGE_NONE);
        data.m_128356_("LastBigEventEndTime", currentTime);
        mob.m_21573_().m_26573_();
    }

    /**
     * Returns false unless both the m_6779_ and m_7307_ gates allow the pair, then true on the
     * first rule that matches. The rules are: the target equals m_21188_, it is held in the
     * f_26372_ brain memory, or a NeutralMob smeller passes m_21674_. Fixed pairs also match:
     * Enemy against players, villagers and iron golems; iron golem against non-creeper Enemy; wolf
     * against skeletons; fox against chickens and rabbits.
     */
    private static boolean isEnemy(Mob smeller, LivingEntity target) {
        if (!smeller.m_6779_(target)) return false;
        if (smeller.m_7307_(target)) return false;

        if (target.equals(smeller.m_21188_())) return true;
        // The memory is read only when present; a null brainTarget never equals a live target, so
        // that rule then falls through.
        if (smeller.m_6274_().m_21874_(MemoryModuleType.f_26372_)) {
            LivingEntity brainTarget = smeller.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
            if (target.equals(brainTarget)) return true;
        }

        if (smeller instanceof NeutralMob neutral) {
            if (neutral.m_21674_(target)) return true;
        }

        if (smeller instanceof Enemy && (target instanceof Player || target instanceof AbstractVillager || target instanceof IronGolem)) return true;

        if (smeller instanceof IronGolem && target instanceof Enemy && !(target instanceof net.minecraft.world.entity.monster.Creeper)) return true;

        if (smeller instanceof net.minecraft.world.entity.animal.Wolf && target instanceof net.minecraft.world.entity.monster.AbstractSkeleton) return true;

        if (smeller instanceof net.minecraft.world.entity.animal.Fox && (target instanceof net.minecraft.world.entity.animal.Chicken || target instanceof net.minecraft.world.entity.animal.Rabbit)) return true;

        return false;
    }
}
