/*
 * Drives mob perception each tick: joining mobs lose their idle look goals, and onMobUpdate runs a
 * state machine whose counters and flags all live in the mob's getPersistentData() tag. It first
 * reacts to visible projectiles through a numbered ProjReactionState sequence, then picks a target
 * with getPotentialTarget and tests sight with canMobSeeTarget, which combines getDynamicRange, a
 * ray test that passes through glass and a five-point exposure ratio. A sighting starts a frozen
 * reaction sized by getRequiredReactionTicks; losing sight leads to suspicion, a confused stare
 * and a phased search of the last seen spot. Armor stand "?" and "!" markers follow the mob and
 * expire in onArmorStandTick once they stop being refreshed.
 */
package zyad.logicsense;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All handlers are static and reach the event bus through this annotation; the class holds no
 * fields, so each mob's state is carried from tick to tick only by keys in its persistent NBT tag,
 * which several methods here read and write within the same tick.
 */
@Mod.EventBusSubscriber(modid = "logicsense")
public class VisionHandler {

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only mobs whose level returns false from m_5776_() pass; onMobUpdate and
        // onProjectileSpawn use the same test, so goal removal and the NBT state changes happen on
        // the same side.
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) {
            // Goals are gathered into a separate list and removed only after forEach finishes,
            // because removing from the goal collection while it is being iterated could throw a
            // ConcurrentModificationException.
            List<Goal> goalsToRemove = new ArrayList<>();
            mob.f_21345_.m_148105_().forEach(wrapped -> {
                // Both goal types are matched by instanceof, so subclasses are dropped too, which
                // keeps them from competing with the look targets that onMobUpdate sets.
                if (wrapped.m_26015_() instanceof LookAtPlayerGoal || wrapped.m_26015_() instanceof RandomLookAroundGoal) {
                    goalsToRemove.add(wrapped.m_26015_());
                }
            });
            goalsToRemove.forEach(mob.f_21345_::m_25363_);
        }
    }

    /**
     * Matching is by substring on the full registry id, so any namespace or path containing one of
     * these words qualifies; an id such as "somemod:village_guard" matches "guard". A null id
     * becomes an empty string that matches none of the words, leaving only the two instanceof
     * tests.
     */
    private static boolean isAffectedByDynamicVision(Mob mob) {
        ResourceLocation mobRL = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        String mobId = mobRL != null ? mobRL.toString() : "";
        return mob instanceof AbstractIllager || mob instanceof Villager
                || mobId.contains("pillager") || mobId.contains("vindicator")
                || mobId.contains("evoker") || mobId.contains("illusioner")
                || mobId.contains("it_takes_a_pillage") || mobId.contains("guard")
                || mobId.contains("villager");
    }

    /**
     * Starts from the attribute value read on the observer and multiplies it by each factor that
     * applies; nothing clamps the final product, so several small factors compound. Worked example
     * with a base of 16, a crouching factor of 0.5 and a diurnal light multiplier of 0.75: 16 ×
     * 0.5 × 0.75 = 6 blocks.
     */
    private static double getDynamicRange(Mob observer, LivingEntity target) {
        double baseRange = observer.m_21133_(Attributes.f_22277_);
        double multiplier = 1.0;

        // Invisibility Visibility Check
        if (target.m_21023_(MobEffects.f_19609_)) {
            // Invisibility starts from the configured base and every non-empty armor stack adds
            // the bonus; with a base of 0.1, a bonus of 0.2 and two worn pieces the factor is 0.5.
            // Math.min below caps it at 1.0, so armor can never make an invisible target easier to
            // see than a visible one.
            double visibilityFactor = VisionConfig.INVISIBILITY_BASE_FACTOR.get();
            for (ItemStack armorPiece : target.m_6168_()) {
                if (!armorPiece.m_41619_()) {
                    visibilityFactor += VisionConfig.ARMOR_VISIBILITY_BONUS.get();
                }
            }
            multiplier *= Math.min(visibilityFactor, 1.0);
        }

        // The remaining factors only apply to mobs with dynamic vision
        if (!isAffectedByDynamicVision(observer)) {
            return baseRange * multiplier;
        }

        // Pose Factors
        Level level = observer.m_9236_();
        if (target instanceof Player player) {
            // The swimming-pose factor takes priority over crouching and only one of the two is
            // applied; it needs the SWIMMING pose while the player's m_20069_() check is false.
            if (player.m_20089_() == Pose.SWIMMING && !player.m_20069_()) {
                multiplier *= VisionConfig.SWIMMING_POSE_FACTOR.get();
            } else if (player.m_6047_()) {
                multiplier *= VisionConfig.CROUCHING_FACTOR.get();
            }
        }

        // Plant Factors
        BlockPos tPos = target.m_20183_();
        BlockState feetBlock = level.m_8055_(tPos);
        BlockState headBlock = level.m_8055_(tPos.m_7494_());

        // Tall plants are tested at both the feet block and the block above it and take priority;
        // small plants are tested only at the feet, and the else-if keeps the two plant factors
        // from stacking.
        if (feetBlock.m_204336_(BlockTags.f_13040_) || feetBlock.m_60713_(Blocks.f_50359_) || feetBlock.m_60713_(Blocks.f_50360_) ||
                headBlock.m_204336_(BlockTags.f_13040_) || headBlock.m_60713_(Blocks.f_50359_) || headBlock.m_60713_(Blocks.f_50360_)) {
            multiplier *= VisionConfig.TALL_PLANTS_FACTOR.get();
        } else if (feetBlock.m_204336_(BlockTags.f_13037_) || feetBlock.m_204336_(BlockTags.f_13073_) ||
                feetBlock.m_60713_(Blocks.f_50034_) || feetBlock.m_60713_(Blocks.f_50035_)) {
            multiplier *= VisionConfig.SMALL_PLANTS_FACTOR.get();
        }

        // Water / Environment Factors
        if (target.m_204029_(FluidTags.f_13131_)) {
            // If the mob is also underwater, they can see clearly. If the mob is on land, vision is reduced.
            if (!observer.m_204029_(FluidTags.f_13131_)) {
                multiplier *= VisionConfig.WATER_VISION_FACTOR.get();
            }
        }

        // Rain multiplies in once even when both the observer's and the target's positions
        // qualify, and only while the level-wide m_46471_() check holds.
        if (level.m_46471_() && (level.m_46758_(observer.m_20183_()) || level.m_46758_(target.m_20183_()))) {
            multiplier *= VisionConfig.RAIN_FACTOR.get();
        }

        // Light Level Factors & Intrinsic Vision
        int lightLevel = level.m_46803_(target.m_20183_());
        // The registry id is looked up again in the same way as in isAffectedByDynamicVision, but
        // here it is matched by exact string against LogicSenseLib.NIGHT_VISION_MOBS rather than
        // by substring.
        ResourceLocation mobRL = BuiltInRegistries.f_256780_.m_7981_(observer.m_6095_());
        String mobId = mobRL != null ? mobRL.toString() : "";
        boolean isNocturnal = LogicSenseLib.NIGHT_VISION_MOBS.contains(mobId);

        // lightLevel / 15.0 is a double division, so the light term scales linearly from 0 at
        // level 0 to the full factor at 15. For a diurnal mob with base 0.5 and light factor 0.5
        // at light 9: 0.5 + 0.6 × 0.5 = 0.8; a nocturnal mob with base 1.2 and factor 0.6 gets 1.2
        // − 0.6 × 0.6 = 0.84 at the same light.
        if (isNocturnal) {
            // Nocturnal thrive in darkness (better vision in the dark than daylight)
            multiplier *= (VisionConfig.NOCTURNAL_BASE_FACTOR.get() - ((lightLevel / 15.0) * VisionConfig.NOCTURNAL_LIGHT_FACTOR.get()));
        } else {
            // Diurnal thrive in light
            multiplier *= (VisionConfig.DIURNAL_BASE_FACTOR.get() + ((lightLevel / 15.0) * VisionConfig.DIURNAL_LIGHT_FACTOR.get()));
        }

        return baseRange * multiplier;
    }

    private static boolean hasCustomLineOfSight(Mob observer, LivingEntity target) {
        return hasCustomLineOfSightToPos(observer, target.m_20299_(1.0F));
    }

    /**
     * Answers in two passes. The clip loop walks from the observer's m_20299_(1.0F) point toward
     * endPos, stepping through each hit on the two glass block types and returning false on any
     * other hit, with fluids ignored through ClipContext.Fluid.NONE. If all 15 iterations hit
     * glass, the loop ends without a verdict and the tag scan below alone decides.
     */
    private static boolean hasCustomLineOfSightToPos(Mob observer, Vec3 endPos) {
        Vec3 start = observer.m_20299_(1.0F);
        Level level = observer.m_9236_();
        
        int maxPierces = 15;
        Vec3 currentStart = start;
        
        for (int i = 0; i < maxPierces; i++) {
            BlockHitResult result = level.m_45547_(new ClipContext(
                    currentStart, endPos, 
                    ClipContext.Block.COLLIDER, 
                    ClipContext.Fluid.NONE, 
                    observer));
            
            if (result.m_6662_() == HitResult.Type.MISS) {
                break; // Clear line of sight
            }
            
            BlockPos hitPos = result.m_82425_();
            BlockState state = level.m_8055_(hitPos);
            
            if (state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_)) {
                // Se for vidro, avançamos o raio pulando este bloco e continuamos em busca de paredes opacas atrás
                currentStart = result.m_82450_().m_82549_(endPos.m_82546_(currentStart).m_82541_().m_82490_(0.05));
            } else {
                return false; // Blocked by an opaque block
            }
        }

        // Step along the ray and fail if it passes through a vision-blocking block tag
        double distance = start.m_82554_(endPos);
        // Sampling covers the segment in 0.25-block steps: for a distance of 10 the loop visits d
        // = 0, 0.25 … 9.75, i.e. 40 points, testing the block containing each; any block in the
        // tested tag fails the check even when the clip pass let the ray through.
        Vec3 direction = endPos.m_82546_(start).m_82541_().m_82490_(0.25); // scan every 0.25 blocks
        Vec3 scanPos = start;
        for (double d = 0; d < distance; d += 0.25) {
            BlockPos pos = BlockPos.m_274446_(scanPos);
            if (level.m_8055_(pos).m_204336_(BlockTags.f_13028_)) {
                return false;
            }
            scanPos = scanPos.m_82549_(direction);
        }

        return true;
    }

    /**
     * Every return path writes LastExposureRatio first, which getRequiredReactionTicks later reads
     * to stretch the reaction delay. Tests run in a fixed order: game-mode exclusion, range,
     * contact box, panic timer, combat torso override, golem override, exposure ratio, then a
     * close-range fallback. Because the range test comes before the contact box, a target touching
     * the observer is still unseen when the dynamic range has shrunk below the distance.
     */
    public static boolean canMobSeeTarget(Mob observer, LivingEntity target) {
        // Creative / spectator players are never seen
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            observer.getPersistentData().m_128347_("LastExposureRatio", 0.0);
            return false;
        }

        double effectiveRange = getDynamicRange(observer, target);
        // The range here is compared as a plain distance; getPotentialTarget makes the matching
        // test with distSqr against the range squared.
        if (observer.m_20270_(target) > effectiveRange) {
            observer.getPersistentData().m_128347_("LastExposureRatio", 0.0);
            return false;
        }

        // --- ALWAYS DETECT IF TOO CLOSE ---
        // If they are basically bumping into the observer, they are always detected.
        double inflateAmount = Math.max(0.5, observer.m_20205_() * 1.2);
        AABB observerBox = observer.m_20191_().m_82400_(inflateAmount);
        if (observerBox.m_82381_(target.m_20191_())) {
            observer.getPersistentData().m_128347_("LastExposureRatio", 1.0);
            return true;
        }

        // --- TRANSITION COMBAT → RECON HYSTERESIS (anti-flickering) ---
        // While the panic timer is active, the target counts as seen.
        if (observer.getPersistentData().m_128451_("PanicVisionTicks") > 0) {
            observer.getPersistentData().m_128347_("LastExposureRatio", 1.0);
            return true;
        }

        // --- DIRECT TARGET OVERRIDE (torso only) --- 
        // If the mob is in an active combat exchange with this specific target,
        // a torso-only line of sight is enough to keep seeing it.
        boolean isCurrentTarget = observer.m_5448_() == target
                || observer.getPersistentData().m_128451_("LastTargetId") == target.m_19879_();
        boolean isCombatState = "COMBAT".equals(observer.getPersistentData().m_128461_("ActiveBehavior"));
        
        if (isCurrentTarget && isCombatState) {
            // The torso point is the target's base position raised by half its m_20206_() value,
            // the same point calculateExposureRatio tests first; this override needs only that one
            // ray and does no field-of-view check.
            Vec3 torsoPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.5 * target.m_20206_(), target.m_20189_());
            if (hasCustomLineOfSightToPos(observer, torsoPos)) { 
                observer.getPersistentData().m_128347_("LastExposureRatio", 1.0);
                return true;
            }
        }

        // --- IRON GOLEM OVERRIDE ---
        ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(observer.m_6095_());
        String typeName = rl != null ? rl.toString() : "";
        // The exact vanilla id, or any id containing "golem" without "guard", skips line of sight
        // and field of view altogether, though only after the game-mode, range, contact and panic
        // tests above have run.
        if (typeName.equals("minecraft:iron_golem") || (typeName.contains("golem") && !typeName.contains("guard"))) {
            observer.getPersistentData().m_128347_("LastExposureRatio", 1.0);
            return true;
        }

        // Ratio-based Vision check
        float exposure = calculateExposureRatio(observer, target);
        observer.getPersistentData().m_128347_("LastExposureRatio", exposure);
        
        if (exposure > 0) return true;

        // --- PROXIMITY FALLBACK ---
        // If they are extremely close and roughly facing them or shoulder-to-shoulder, 
        // they are always aware of each other. Bypasses Line of Sight check.
        double meleeReach = observer.m_20205_() + target.m_20205_() + 0.5;
        if (observer.m_20270_(target) <= meleeReach) {
            Vec3 headVec = Vec3.m_82498_(0, observer.f_20885_).m_82541_();
            Vec3 targetVec = new Vec3(target.m_20185_() - observer.m_20185_(), 0, target.m_20189_() - observer.m_20189_()).m_82541_();
            if (headVec.m_82526_(targetVec) >= 0.1 || ModLogicUtils.isWithinFOV(observer, target.m_20299_(1.0F), VisionConfig.VISION_FOV_ANGLE.get())) {
                observer.getPersistentData().m_128347_("LastExposureRatio", 1.0);
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates how much of the target's body is visible to the observer.
     * @return A float between 0.0 (hidden) and 1.0 (fully visible).
     */
    private static float calculateExposureRatio(Mob observer, LivingEntity target) {
        // FOV Check (If the target is entirely behind the mob's eyes, they can't see any part of the body)
        if (!ModLogicUtils.isWithinFOV(observer, target.m_20299_(1.0F), VisionConfig.VISION_FOV_ANGLE.get())) {
            // The cone test uses only the target's m_20299_(1.0F) point, so a target whose point
            // lies outside the cone scores 0 even if its feet are in view.
            return 0.0f;
        }

        // Five points are counted in totalPoints, but a visible torso returns 1.0 early, so the
        // ratio from head, feet and both shoulders can only be 0, 0.2, 0.4, 0.6 or 0.8; head and
        // feet visible gives 2 / 5 = 0.4.
        int visiblePoints = 0;
        int totalPoints = 5;

        // Torso (Center)
        Vec3 torsoPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.5 * target.m_20206_(), target.m_20189_());
        if (hasCustomLineOfSightToPos(observer, torsoPos)) {
            return 1.0f; // A visible torso counts as full exposure
        }

        // Head
        Vec3 headPos = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_());
        if (hasCustomLineOfSightToPos(observer, headPos)) visiblePoints++;

        // Feet
        Vec3 feetPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_());
        // The feet point sits 0.1 above the base position, just above the ground block rather than
        // exactly on its top face.
        if (hasCustomLineOfSightToPos(observer, feetPos)) visiblePoints++;

        // Side Points (Perimeter relative to target's BODY ROTATION)
        double w = 0.35; 
        // Shoulders are offset by w along (cos, sin) of the body yaw, which is perpendicular to
        // the (−sin, cos) facing direction used for look points in onMobUpdate; at yaw 0 they sit
        // at x ± 0.35 with z unchanged, at yaw 90 at z ± 0.35, both at 0.75 of m_20206_().
        double theta = Math.toRadians(target.f_20883_);
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        
        double shoulderY = target.m_20186_() + 0.75 * target.m_20206_();
        Vec3 rightShoulder = new Vec3(target.m_20185_() + w * cos, shoulderY, target.m_20189_() + w * sin);
        if (hasCustomLineOfSightToPos(observer, rightShoulder)) visiblePoints++;
        
        Vec3 leftShoulder = new Vec3(target.m_20185_() - w * cos, shoulderY, target.m_20189_() - w * sin);
        if (hasCustomLineOfSightToPos(observer, leftShoulder)) visiblePoints++;

        return (float) visiblePoints / totalPoints;
    }

    /**
     * Puts the mob into state 5 for 30 ticks; onMobUpdate runs that as a slow 10-degree look at
     * the stored projectile point, then state 6 for 40 ticks before returning to 0. Unlike the
     * scan in handleProjectileReaction it sets no ProjEntityId, so the stare uses the stored
     * position, and callers stamp LastProjReactionTime themselves.
     */
    private static void triggerLazyLook(Mob mob, Projectile projectile, Vec3 sourcePos) {
        mob.getPersistentData().m_128405_("ProjReactionState", 5);
        mob.getPersistentData().m_128405_("ProjTimer", 30);
        mob.getPersistentData().m_128347_("ProjX", projectile.m_20185_());
        mob.getPersistentData().m_128347_("ProjY", projectile.m_20186_());
        mob.getPersistentData().m_128347_("ProjZ", projectile.m_20189_());
        mob.getPersistentData().m_128347_("ProjSourceX", sourcePos.f_82479_);
        mob.getPersistentData().m_128347_("ProjSourceY", sourcePos.f_82480_);
        mob.getPersistentData().m_128347_("ProjSourceZ", sourcePos.f_82481_);
        mob.m_21573_().m_26573_();
        ModLogicUtils.playAlertSound(mob, false);
    }

    /**
     * Villager branch of the projectile reaction: after the same config gate and 20-tick cooldown
     * it starts the 7, 8, 9 flee sequence driven by onMobUpdate. When one of those states is
     * already running it returns without touching any key.
     */
    private static void handleVillagerFleeProjectile(Mob mob, Projectile projectile) {
        if (!VisionConfig.ENABLE_PROJECTILE_REACTIONS.get()) return;

        long currentTick = mob.m_9236_().m_46467_();
        if (mob.getPersistentData().m_128441_("LastProjReactionTime")) {
            long last = mob.getPersistentData().m_128454_("LastProjReactionTime");
            if (currentTick - last < 20) return; // 1s Cooldown for fear flee
        }

        int state = mob.getPersistentData().m_128451_("ProjReactionState");
        if (state == 7 || state == 8 || state == 9) return; // Busy

        // Estimate where the projectile came from
        Vec3 motion = projectile.m_20184_();
        Vec3 sourcePos;
        // With no horizontal motion the source estimate is the projectile's own position;
        // otherwise it steps 20 blocks back along the normalized horizontal motion. Motion (0.6,
        // −0.2, 0.8) flattens to (0.6, 0, 0.8), putting the source 12 blocks back in x and 16 in
        // z, at the mob's own eye height.
        if (motion.m_7096_() == 0 && motion.m_7094_() == 0) {
            sourcePos = projectile.m_20182_();
        } else {
            Vec3 flatMotion = new Vec3(motion.m_7096_(), 0, motion.m_7094_()).m_82541_();
            Vec3 rawPos = projectile.m_20182_().m_82546_(flatMotion.m_82490_(20.0));
            // Use the mob's eye level so it looks toward the source horizontally
            sourcePos = new Vec3(rawPos.m_7096_(), mob.m_20188_(), rawPos.m_7094_());
        }

        mob.getPersistentData().m_128356_("LastProjReactionTime", currentTick);
        mob.getPersistentData().m_128405_("ProjReactionState", 7); // State 7: Flee Observe
        // State 7 runs for this timer of 20; onMobUpdate then gives state 8 another 20 ticks and
        // state 9 up to 100, so a full flee lasts at most 140 ticks.
        mob.getPersistentData().m_128405_("ProjTimer", 20);
        mob.getPersistentData().m_128347_("ProjX", projectile.m_20185_());
        mob.getPersistentData().m_128347_("ProjY", projectile.m_20186_());
        mob.getPersistentData().m_128347_("ProjZ", projectile.m_20189_());
        mob.getPersistentData().m_128347_("ProjSourceX", sourcePos.f_82479_);
        mob.getPersistentData().m_128347_("ProjSourceY", sourcePos.f_82480_);
        mob.getPersistentData().m_128347_("ProjSourceZ", sourcePos.f_82481_);
        
        // Stop navigation immediately
        mob.m_21573_().m_26573_();
        
        ModLogicUtils.playAlertSound(mob, false);
    }

    /**
     * Tries to find a valid target for the mob, returning the current target if it's valid,
     * or finding the last known target if it was just lost (e.g. if search is active).
     */
    private static LivingEntity getPotentialTarget(Mob mob) {
        // Besides choosing a target, this method writes LastTargetId and may clear the mob's
        // target, so each call has side effects; the search phase in onMobUpdate calls it a second
        // time within the same tick.
        LivingEntity target = mob.m_5448_();
        if (target != null && target.m_6084_()) {
            double distSqr = mob.m_20280_(target);
            double effectiveRange = getDynamicRange(mob, target);
            // Squared values avoid a square root: with an effective range of 12 the target must be
            // within a squared distance of 144.
            if (distSqr <= effectiveRange * effectiveRange) {
                mob.getPersistentData().m_128405_("LastTargetId", target.m_19879_());
                return target;
            } // Target out of range
            // Endermen keep a target that is out of range; every other mob loses it here, and the
            // lookup below may still return the same entity through LastTargetId while searching
            // or reacting.
            if (!(mob instanceof EnderMan)) {
                mob.m_6710_(null);
            }
        }

        boolean isSearching = mob.getPersistentData().m_128451_("SearchTicks") > 0;
        boolean isConfused = mob.getPersistentData().m_128451_("ReactionTicks") > 0 || mob.getPersistentData().m_128451_("AlertTicks") > 0;

        // The last target is recovered by entity id only while SearchTicks, ReactionTicks or
        // AlertTicks is positive; AlertTicks is refilled to 600 on each seen tick, so for up to
        // 600 unseen ticks after a sighting the mob keeps evaluating that entity.
        if (isSearching || isConfused) {
            int lastId = mob.getPersistentData().m_128451_("LastTargetId");
            if (mob.m_9236_().m_6815_(lastId) instanceof LivingEntity last && last.m_6084_()) {
                return last;
            }
        }

        return null;
    }

    /**
     * Returns how many seen ticks the mob spends frozen before acquiring the target. The result is
     * 0 when m_217066_(target) holds or the distance is at most 3.5; otherwise a base delay is
     * chosen and stretched by the last stored exposure, never above REACTION_MAX_TICKS.
     */
    private static int getRequiredReactionTicks(Mob mob, LivingEntity target) {
        if (!mob.m_217066_(target) && !(mob.m_20270_(target) <= 3.5)) {
            int base = 0;
            var data = mob.getPersistentData();
            String activeBehavior = data.m_128461_("ActiveBehavior");

            // Any one of these marks the mob as already alert and zeroes the base delay:
            // attenuation or ls_alertTicks still running, COMBAT with no reaction tick counted
            // yet, or one of three investigation behaviors.
            boolean isAlerted = data.m_128451_("AttenuationTicks") > 0 ||
                                data.m_128451_("ls_alertTicks") > 0 ||
                                ("COMBAT".equals(activeBehavior) && data.m_128451_("ReactionTicks") == 0) ||
                                "CORPSE_CHECK".equals(activeBehavior) ||
                                "SOUND_INVESTIGATE".equals(activeBehavior) ||
                                "EXPLOSION_RECON".equals(activeBehavior);

            // Raiders whose m_37886_() is true, alerted mobs, and illagers, guard ids or matching
            // ids standing where m_8832_ returns non-null all end with a base of 0.
            if (mob instanceof Raider raider && raider.m_37886_()) {
                base = 0;
            } else if (isAlerted) {
                base = 0;
            } else {
                ResourceLocation mobRL = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
                String registryName = mobRL != null ? mobRL.toString() : "";
                boolean raidExempt = false;

                if (mob.m_9236_() instanceof ServerLevel serverLevel &&
                    serverLevel.m_8832_(mob.m_20183_()) != null) {
                    if (mob instanceof AbstractIllager || registryName.contains("guard") || registryName.contains("it_takes_a_pillage")) {
                        raidExempt = true;
                    }
                }

                if (raidExempt || data.m_128451_("AttenuationTicks") > 0) {
                    base = 0;
                } else {
                    double dist = mob.m_20270_(target);
                    if (target instanceof Player) {
                        double maxRange = getDynamicRange(mob, target);
                        double closeDist = VisionConfig.REACTION_PLAYER_CLOSE_DISTANCE.get();
                        int maxTicks = VisionConfig.REACTION_PLAYER_MAX_TICKS.get();

                        // Player delay grows linearly between the close distance and the dynamic
                        // range. With closeDist 4, maxRange 20, maxTicks 40 and distance 12: (12 −
                        // 4) / (20 − 4) × 40 = 20 ticks. If maxRange is not above closeDist, any
                        // distance past closeDist lands in the maxTicks branch, so the division
                        // never sees a zero or negative span.
                        if (dist <= closeDist) {
                            base = 0;
                        } else if (dist >= maxRange) {
                            base = maxTicks;
                        } else {
                            base = (int) (((dist - closeDist) / (maxRange - closeDist)) * maxTicks);
                        }
                    } else {
                        // Non-player targets get a step instead of a ramp: zero inside the close
                        // distance, the full far delay beyond it.
                        double closeDist = VisionConfig.REACTION_MOB_CLOSE_DISTANCE.get();
                        if (dist <= closeDist) {
                            base = 0;
                        } else {
                            base = VisionConfig.REACTION_MOB_FAR_TICKS.get();
                        }
                    }
                }
            }

            double exposure = mob.getPersistentData().m_128459_("LastExposureRatio");
            // Low exposure stretches the delay by dividing by it, with the configured divisor as
            // the floor. Base 20, stored exposure 0.2 and divisor 0.25 give e = 0.25 and scaled =
            // 80, then capped by REACTION_MAX_TICKS. Math.max keeps the result at least base
            // before the cap, and full exposure of 1.0 leaves base unchanged.
            double e = Math.max(exposure, VisionConfig.REACTION_MIN_EXPOSURE_DIVISOR.get());
            int scaled = (int) (base / e);
            return Math.min(VisionConfig.REACTION_MAX_TICKS.get(), Math.max(base, scaled));
        }
        return 0;
    }

    /**
     * Removes the "?" visual marker from the mob.
     */
    private static void removeQuestionMark(Mob mob) {
        // The flag is cleared before the lookup, so a stand that can no longer be found by QM_ID
        // is simply forgotten; onArmorStandTick discards such stands after 15 ticks without
        // updates.
        if (mob.getPersistentData().m_128471_("HasQM")) {
            mob.getPersistentData().m_128379_("HasQM", false);
            int qmId = mob.getPersistentData().m_128451_("QM_ID");
            Entity qm = mob.m_9236_().m_6815_(qmId);
            if (qm != null) qm.m_146870_();
        }
    }

    /**
     * Removes the "!" visual marker from the mob.
     */
    private static void removeExclamationMark(Mob mob) {
        // Mirrors removeQuestionMark with HasEM and EM_ID; the attenuation block in onMobUpdate
        // spawns a new "!" on its next tick if AttenuationTicks is still positive.
        if (mob.getPersistentData().m_128471_("HasEM")) {
            mob.getPersistentData().m_128379_("HasEM", false);
            int emId = mob.getPersistentData().m_128451_("EM_ID");
            Entity em = mob.m_9236_().m_6815_(emId);
            if (em != null) em.m_146870_();
        }
    }


    /**
     * Safety tick for Armor Stand markers. If they are not updated for 15 ticks, remove them.
     */
    @SubscribeEvent
    public static void onArmorStandTick(LivingEvent.LivingTickEvent event) {
        // Only stands carrying the LS_QM or LS_EM tag are checked, so other armor stands are
        // untouched. onMobUpdate rewrites LastUpdateTick every tick while the owner's HasQM or
        // HasEM flag holds; once that stops, the gap exceeds 15 after 16 ticks of game time and
        // the stand is discarded.
        if (event.getEntity() instanceof ArmorStand stand) {
            if (stand.m_19880_().contains("LS_QM") || stand.m_19880_().contains("LS_EM")) {
                long lastUpdate = stand.getPersistentData().m_128454_("LastUpdateTick");
                if (stand.m_9236_().m_46467_() - lastUpdate > 15) {
                    stand.m_146870_();
                }
            }
        }
    }

    /**
     * Returns how often a fresh sight check is wanted: every 3 ticks under 8 blocks or while
     * SuspicionTicks is positive, every 6 up to 18 blocks, every 15 beyond; onMobUpdate offsets
     * the schedule by entity id.
     */
    private static int getVisionCheckInterval(Mob observer, LivingEntity target) {
        double dist = observer.m_20270_(target);
        if (dist < 8 || observer.getPersistentData().m_128451_("SuspicionTicks") > 0) return 3;
        else if (dist <= 18) return 6;
        return 15;
    }

    /**
     * Starts the non-villager projectile reaction once the cooldown, hesitation and spam rules
     * allow it, storing the projectile and an estimated source for the state machine in
     * onMobUpdate. Each path needs a successful LogicsenseStateManager transition, and a refused
     * transition leaves every key untouched.
     */
    private static void handleProjectileReaction(Mob mob, Projectile projectile, boolean isSpecial) {
        if (!VisionConfig.ENABLE_PROJECTILE_REACTIONS.get()) return;

        long currentTick = mob.m_9236_().m_46467_();
        // Anti-Spam: Cooldown between new projectile reactions (20 ticks)
        if (mob.getPersistentData().m_128441_("LastProjReactionTime")) {
            long last = mob.getPersistentData().m_128454_("LastProjReactionTime");
            if (currentTick - last < 20) return;
        }

        int state = mob.getPersistentData().m_128451_("ProjReactionState");
        int nextCd = mob.getPersistentData().m_128451_("ProjNextReactionCooldown");
        
        // If already moving toward the source with the cooldown active, ignore new projectiles
        if (state == 3 && nextCd > 0) return;

        Vec3 sourcePos;
        CompoundTag projData = projectile.getPersistentData();

        // Guard mobs and special callers use the spawn point recorded by onProjectileSpawn, or the
        // shooter's m_146892_() point, instead of extrapolating; other mobs rebuild the source
        // from the flight direction.
        if (isSpecial || LogicSenseLib.isEligibleGuardMob(mob)) {
            if (projData.m_128441_("SpawnX")) {
                sourcePos = new Vec3(projData.m_128459_("SpawnX"), projData.m_128459_("SpawnY"), projData.m_128459_("SpawnZ"));
            } else {
                Entity shooter = projectile.m_19749_();
                sourcePos = shooter != null ? shooter.m_146892_() : projectile.m_20182_();
            }
        } else {
            Vec3 motion = projectile.m_20184_();
            // Se o movimento atual ficou zerado (ex: bateu em bloco), usamos o vetor inicial salvo
            if (motion.m_82556_() < 0.01 && projData.m_128441_("InitMotX")) {
                motion = new Vec3(projData.m_128459_("InitMotX"), projData.m_128459_("InitMotY"), projData.m_128459_("InitMotZ"));
            }
            if (motion.m_7096_() == 0 && motion.m_7094_() == 0) {
                sourcePos = projectile.m_20182_();
            } else {
                Vec3 flatMotion = new Vec3(motion.m_7096_(), 0, motion.m_7094_()).m_82541_();
                Vec3 rawPos = projectile.m_20182_().m_82546_(flatMotion.m_82490_(20.0));
                // Unlike the villager flee estimate, which uses the mob's eye height, this keeps
                // the extrapolated Y plus 1.65, so a projectile at y 64 yields a source at 65.65
                // about 20 blocks back along its flat heading.
                sourcePos = new Vec3(rawPos.m_7096_(), rawPos.m_7098_() + 1.65, rawPos.m_7094_());
            }
        }

        // Decision Logic (Broad Sensitivity) - TempLazyUntil support
        int tempLazy = mob.getPersistentData().m_128451_("TempLazyUntil");
        // TempLazyUntil counts down once per tick in onMobUpdate; while positive, projectiles only
        // earn the lazy look and the spam counter below is not advanced.
        if (tempLazy > 0) {
            if (LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.SOUND_INVESTIGATE)) {
                triggerLazyLook(mob, projectile, sourcePos);
                mob.getPersistentData().m_128356_("LastProjReactionTime", currentTick);
            }
            return;
        }

        if (!LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.PROJ_RECON)) return;

        // ProjResetTicks is rearmed to 3600 on every reaction and counts down each tick, so
        // ProjSpamCount returns to 0 only after 3600 ticks without a new reaction. Reactions one
        // to three run the normal scan; the fourth enters hesitation, which lasts 6000 ticks,
        // longer than the reset window, so the count is already 0 when it ends.
        int spam = mob.getPersistentData().m_128451_("ProjSpamCount");
        spam++;
        mob.getPersistentData().m_128405_("ProjSpamCount", spam);
        mob.getPersistentData().m_128405_("ProjResetTicks", 3600); // 3 minutes
        mob.getPersistentData().m_128356_("LastProjReactionTime", currentTick);
        mob.getPersistentData().m_128405_("ProjEntityId", projectile.m_19879_());
        mob.getPersistentData().m_128347_("ProjX", projectile.m_20185_());
        mob.getPersistentData().m_128347_("ProjY", projectile.m_20186_());
        mob.getPersistentData().m_128347_("ProjZ", projectile.m_20189_());
        mob.getPersistentData().m_128347_("ProjSourceX", sourcePos.f_82479_);
        mob.getPersistentData().m_128347_("ProjSourceY", sourcePos.f_82480_);
        mob.getPersistentData().m_128347_("ProjSourceZ", sourcePos.f_82481_);

        if (spam >= 4) {
            // Hesitation - 5 Minute cooldown (6000 ticks)
            mob.getPersistentData().m_128405_("TempLazyUntil", 6000);
            // Malus: Temporary Alert Penalty 90s (1800 ticks)
            mob.getPersistentData().m_128405_("AttenuationTicks", 1800);
            triggerLazyLook(mob, projectile, sourcePos);
            return;
        }

        // Normal Scan
        mob.getPersistentData().m_128405_("ProjReactionState", 1); // State 1: Scan Projectile
        // State 1 lasts 20 ticks, then onMobUpdate moves to state 2 for another 20 before choosing
        // between walking to the source (state 3) and a ground scan (state 4).
        mob.getPersistentData().m_128405_("ProjTimer", 20);
        mob.m_21573_().m_26573_();
        ModLogicUtils.playAlertSound(mob, false);
    }

    /**
     * Runs once per living tick for each mob, in an order later steps rely on: projectile
     * detection, countdowns for hesitation, spam, cooldown and attenuation, panic refresh, target
     * choice and cached sight check, the projectile state machine, then the reaction, suspicion,
     * stare and search logic, and finally marker repositioning. Locals such as projState, canSee
     * and suspicion are read early and reused after the NBT copy may have changed, so reordering
     * sections changes behavior.
     */
    @SubscribeEvent
    public static void onMobUpdate(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_9236_().m_5776_()) return;

        var data = mob.getPersistentData();

        boolean isEnderman = mob instanceof EnderMan;

        // --- STATE MANAGER CLEANUP ---
        if (mob.m_5448_() != null) {
            // Clear projectile reaction and search while a target is set
            data.m_128405_("ProjReactionState", 0); 
            data.m_128405_("SearchTicks", 0); 
        }

        // Projectile Reaction Check
        boolean isSpecial = LogicSenseLib.isEligibleGuardMob(mob);
        boolean isPanicking = false;
        // Projectile scanning happens only for idle mobs: reactions enabled, no target,
        // ProjReactionState at 0, and f_19797_ a multiple of 5, which limits the entity query to
        // one tick in five.
        if (VisionConfig.ENABLE_PROJECTILE_REACTIONS.get() && mob.m_5448_() == null && mob.f_19797_ % 5 == 0 && data.m_128451_("ProjReactionState") == 0) {
            double detectionRange = VisionConfig.PROJECTILE_DETECTION_RANGE.get();
            // The query box is the mob's bounding box grown by the detection range on every side,
            // so reach is measured from the box edges rather than from the center.
            List<Projectile> projectiles = mob.m_9236_().m_45976_(Projectile.class, mob.m_20191_().m_82400_(detectionRange));
            for (var projectile : projectiles) {
                ResourceLocation projLoc = BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_());
                String projType = projLoc != null ? projLoc.toString() : "";
                // Arrows and tridents are matched by substring on the registry id; they stay of
                // interest for 80 ticks and, once m_20096_() is true, only if they differ from the
                // ProjEntityId already reacted to. Other projectiles are dropped once m_20096_()
                // is true or after 120 ticks.
                boolean isArrowOrTrident = projType.contains("arrow") || projType.contains("trident");
                if (isArrowOrTrident) {
                    if (projectile.f_19797_ > 80) continue;
                    if (projectile.m_20096_() && data.m_128451_("ProjEntityId") == projectile.m_19879_()) continue;
                } else {
                    if (projectile.m_20096_() || projectile.f_19797_ > 120) continue;
                }
                
                Entity shooter = projectile.m_19749_();
                boolean isPlayerShooter = shooter instanceof Player p && !p.m_7500_();
                boolean isEnemyShooter = shooter instanceof Enemy;
                // Threat covers shots from the mob's own target or the entity from m_21188_(),
                // from any player whose m_7500_() is false, and from Enemy shooters when the mob
                // is not an Enemy itself. Villagers facing a player or Enemy shooter are classed
                // as fear, which outranks threat in the branch below.
                boolean isDirectTarget = shooter != null && (mob.m_5448_() == shooter || mob.m_21188_() == shooter);
                
                boolean isThreat = isDirectTarget || isPlayerShooter || (isEnemyShooter && !(mob instanceof Enemy));
                boolean isFear = mob instanceof Villager && (isPlayerShooter || isEnemyShooter);

                Vec3 projPos = projectile.m_20182_();
                // The first projectile that is both inside the cone and reachable by the ray test
                // decides the outcome through break; one failing either test lets the loop go on.
                // Threat projectiles that are not Arrow or ThrownTrident instances only get a
                // 20-tick NonStickyLookTicks gaze.
                if (ModLogicUtils.isWithinFOV(mob, projPos, VisionConfig.VISION_FOV_ANGLE.get()) && hasCustomLineOfSightToPos(mob, projPos)) {
                    if (isThreat && !isFear) {
                        if (projectile instanceof Arrow || projectile instanceof ThrownTrident) {
                            handleProjectileReaction(mob, projectile, isSpecial);
                        } else {
                            data.m_128405_("NonStickyLookTicks", 20);
                        }
                        break; 
                    } else if (isFear) {
                        mob.m_21573_().m_26573_();
                        handleVillagerFleeProjectile(mob, projectile);
                        break;
                    }
                }
            }
        }

        // Tick Hesitation
        int tempLazy = data.m_128451_("TempLazyUntil");
        if (tempLazy > 0) {
            data.m_128405_("TempLazyUntil", tempLazy - 1);
        }

        // Tick Projectile Counter reset
        int resetTicks = data.m_128451_("ProjResetTicks");
        // ProjSpamCount is cleared on the first tick that reads the countdown as 0; the else-if
        // keeps the clear from repeating once the count is already 0.
        if (resetTicks > 0) {
            data.m_128405_("ProjResetTicks", resetTicks - 1);
        } else if (resetTicks == 0 && data.m_128451_("ProjSpamCount") > 0) {
            data.m_128405_("ProjSpamCount", 0);
        }

        // Tick Projectile Cooldown
        int nextReactionCd = data.m_128451_("ProjNextReactionCooldown");
        if (nextReactionCd > 0) data.m_128405_("ProjNextReactionCooldown", nextReactionCd - 1);

        // Tick down Alert Attenuation (Penalty)
        int attenuationTicks = data.m_128451_("AttenuationTicks");
        // AttenuationTicks doubles as the lifetime of the red "!" marker: the stand is created on
        // the first positive tick when HasEM is false and removed through removeExclamationMark
        // once the count reaches 0.
        if (attenuationTicks > 0) {
            data.m_128405_("AttenuationTicks", attenuationTicks - 1);
            
            // Add Alert Mark Visual (ArmorStand)
            if (!data.m_128471_("HasEM")) {
                data.m_128379_("HasEM", true);
                ArmorStand em = new ArmorStand(mob.m_9236_(), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.6, mob.m_20189_());
                em.m_6842_(true);
                // The stand is saved into a fresh tag, given the vanilla Marker key and loaded
                // back, which turns on marker behavior; the LS_EM tag added below is what
                // onArmorStandTick uses to find and expire it.
                CompoundTag tag = new CompoundTag();
                em.m_20240_(tag);
                tag.m_128379_("Marker", true);
                em.m_20258_(tag);
                em.m_6593_(Component.m_237113_("!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                em.m_20340_(true);
                em.m_20049_("LS_EM");
                mob.m_9236_().m_7967_(em);
                // EM_ID is taken after m_7967_ adds the stand, and the follow code at the end of
                // this method uses it to reposition the stand and refresh LastUpdateTick.
                data.m_128405_("EM_ID", em.m_19879_());
                em.getPersistentData().m_128356_("LastUpdateTick", mob.m_9236_().m_46467_());
            }
        } else {
            removeExclamationMark(mob);
        }

        // TRANSITION COMBAT → RECON HYSTERESIS
        if (mob.m_21188_() != null) {
            isPanicking = true;
            data.m_128405_("ProjReactionState", 0); // CANCEL reaction instantly
        }

        if (isPanicking) {
            data.m_128405_("PanicVisionTicks", 100); // Stay aware for 5 seconds (100 ticks)
        } else {
            int panicTicks = data.m_128451_("PanicVisionTicks");
            if (panicTicks > 0) data.m_128405_("PanicVisionTicks", panicTicks - 1);
        }

        // getPotentialTarget may clear the mob's target and can return the remembered entity when
        // none is set, so this local is not always the value of m_5448_().
        LivingEntity target = getPotentialTarget(mob);
        
        // Enderman StaredAt Logic
        if (isEnderman && target instanceof Player player) {
            // An enderman keeps a player target only while that player is inside its cone or is
            // the entity returned by m_21188_(); otherwise both the target field and the local are
            // cleared.
            if (mob.m_21188_() != player && !ModLogicUtils.isWithinFOV(mob, player.m_20299_(1.0F), VisionConfig.VISION_FOV_ANGLE.get())) {
                mob.m_6710_(null);
                target = null;
            }
        }
        
        // A dead target ends everything tied to it: the search budget and full awareness are reset
        // along with the target.
        if (target != null && !target.m_6084_()) {
            mob.m_6710_(null);
            data.m_128405_("SearchTicks", 0);
            data.m_128379_("IsFullyAware", false);
            target = null;
        }

        // OPTIMIZATION: Cache vision check (staggered by distance)
        boolean canSee = false;
        if (target != null) {
            int interval = getVisionCheckInterval(mob, target);
            
            // Try to use cached result if we are not on a check tick for this mob
            if ((mob.m_19879_() + mob.f_19797_) % interval != 0 && data.m_128451_("LastSeenTick") + 2 >= mob.f_19797_) {
                canSee = data.m_128471_("LastSeenResult");
            } else {
                canSee = canMobSeeTarget(mob, target);
                data.m_128405_("LastSeenTick", mob.f_19797_);
                data.m_128379_("LastSeenResult", canSee);
            }

            // An unseen target is dropped at once for every mob but endermen; getPotentialTarget
            // can still recover it by id on the next tick while reaction, alert or search counters
            // run.
            if (!canSee && !isEnderman) {
                mob.m_6710_(null);
            }
        } else {
            data.m_128379_("LastSeenResult", false);
        }

        int projState = data.m_128451_("ProjReactionState");
        int projTimer = data.m_128451_("ProjTimer");

        // Fleeing villagers are kept out of the cancel below and out of the whole reaction and
        // search block further down, so seeing a target never interrupts a flee.
        boolean isVillagerFleeing = mob instanceof Villager && (projState == 7 || projState == 8 || projState == 9);

        // Seeing the target or panicking ends any projectile state; navigation is stopped only
        // when a state was running, and the local projState is zeroed so the state machine below
        // skips this tick.
        if (isPanicking || (target != null && canSee && !isVillagerFleeing)) {
            if (projState > 0) {
                mob.m_21573_().m_26573_();
            }
            data.m_128405_("ProjReactionState", 0);
            data.m_128405_("ProjTimer", 0);
            projState = 0;
        }

        // The timer is decremented before the switch, but transitions test the value read before
        // that, so a state entered with 20 runs for 20 ticks; every case in the switch leaves its
        // state no later than the tick where projTimer is 1.
        if (projState > 0 && projTimer > 0) {
            data.m_128405_("ProjTimer", projTimer - 1);
            // Only freeze non-moving states (3 walks to the source, 9 flees)
            if (projState != 3 && projState != 9) {
                mob.m_21573_().m_26573_();
                mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                mob.m_21564_(0);
                mob.m_21570_(0);
                mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
            }


            double px = data.m_128459_("ProjX");
            double py = data.m_128459_("ProjY");
            double pz = data.m_128459_("ProjZ");
            double sx = data.m_128459_("ProjSourceX");
            double sy = data.m_128459_("ProjSourceY");
            double sz = data.m_128459_("ProjSourceZ");

            switch (projState) {
                case 1: // Scan Projectile (Staring)
                    // State 1 follows the live projectile by ProjEntityId and keeps ProjX, ProjY
                    // and ProjZ current, so if it despawns the stare falls back to where it was
                    // last seen.
                    Entity proj = mob.m_9236_().m_6815_(data.m_128451_("ProjEntityId"));
                    if (proj != null && proj.m_6084_()) {
                        mob.m_21563_().m_24950_(proj.m_20185_(), proj.m_20188_(), proj.m_20189_(), 30F, 30F);
                        data.m_128347_("ProjX", proj.m_20185_());
                        data.m_128347_("ProjY", proj.m_20186_());
                        data.m_128347_("ProjZ", proj.m_20189_());
                    } else {
                        // Projectile might have landed or despawned, go to last known pos
                        mob.m_21563_().m_24950_(px, py, pz, 30F, 30F);
                    }
                    if (projTimer <= 1) {
                        data.m_128405_("ProjReactionState", 2);
                        data.m_128405_("ProjTimer", 20); // 1s looking at source
                    }
                    break;

                case 2: // Look at Source (Shooter), then walk there if a path exists
                    mob.m_21563_().m_24950_(sx, sy, sz, 30F, 30F);
                    if (projTimer <= 1) {
                        // The source is first snapped to standing ground by getValidGroundPos,
                        // falling back to the raw coordinates as a block position. A non-null
                        // result from m_7864_(src, 0) counts as reachable: state 3 for up to 200
                        // ticks, with a 400-tick cooldown that blocks new projectile reactions
                        // during the walk.
                        Vec3 groundTarget = getValidGroundPos(mob, sx, sy, sz);
                        BlockPos src = groundTarget != null ? BlockPos.m_274446_(groundTarget) : BlockPos.m_274561_(sx, sy, sz);

                        if (mob.m_21573_().m_7864_(src, 0) != null) {
                            // Reachable source: walk toward it
                            data.m_128405_("ProjReactionState", 3);
                            data.m_128405_("ProjTimer", 200); // 10s observation
                            data.m_128405_("ProjNextReactionCooldown", 400); // 20s cooldown
                        } else {
                            // Unreachable: scan the ground instead
                            data.m_128405_("ProjReactionState", 4);
                            data.m_128405_("ProjTimer", 80); // 4s looking at ground
                        }
                    }
                    break;

                case 3: // Movement-Aware Look Vector
                    // Navigation is re-issued only when it reports done or the current path ends
                    // more than 4.0 from the source by m_123331_, so a usable path is not rebuilt
                    // every tick; endermen walk at 1.5, others at 1.15.
                    double speed = isEnderman ? 1.5 : 1.15;
                    Path currentPath = mob.m_21573_().m_26570_();
                    BlockPos sourcePos = BlockPos.m_274561_(sx, sy, sz);
                    boolean isOffCourse = currentPath == null || currentPath.m_77406_().m_123331_(sourcePos) > 4.0;

                    if (mob.m_21573_().m_26571_() || isOffCourse) {
                        mob.m_21573_().m_26519_(sx, sy, sz, speed);
                    }

                    mob.m_21563_().m_24950_(sx, sy, sz, 30F, 30F);

                    // Arrival is either the timer running out or m_20275_ to the source falling
                    // under 3.0. Guard mobs then start state 10 with ScanBaseYaw taken from
                    // f_20883_; others request IDLE and reset to 0 whether or not that request
                    // succeeds.
                    if (projTimer <= 1 || mob.m_20275_(sx, sy, sz) < 3.0) {
                        // Arrived: STOP and stare
                        mob.m_21573_().m_26573_();
                        if (isSpecial) {
                            // Guard mobs: initiate Smart Recon (Scanning)
                            data.m_128405_("ProjReactionState", 10);
                            data.m_128405_("ProjTimer", 60); // 3 seconds
                            data.m_128350_("ScanBaseYaw", mob.f_20883_);
                        } else {
                            LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                            data.m_128405_("ProjReactionState", 0);
                        }
                    }
                    break;

                case 4: // Ground Scan
                    // The ground scan looks 8 blocks along the current view vector but at eye
                    // height, dropping the vertical part of the view; the IDLE request and the
                    // reset to 0 both happen on the last tick.
                    Vec3 lookTarget = mob.m_146892_().m_82549_(mob.m_20154_().m_82490_(8.0));
                    mob.m_21563_().m_24950_(lookTarget.f_82479_, mob.m_20188_(), lookTarget.f_82481_, 30F, 30F);
                    if (projTimer <= 1) LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                    if (projTimer <= 1) data.m_128405_("ProjReactionState", 0);
                    break;

                case 5: // Lazy Look (Hesitation mode) - Scan Projectile
                    mob.m_21563_().m_24950_(px, py, pz, 10F, 10F); // Slow look
                    if (projTimer <= 1) {
                        data.m_128405_("ProjReactionState", 6);
                        data.m_128405_("ProjTimer", 40);
                    }
                    break;

                case 6: // Lazy Look - Scan Ground
                    // Same flat 8-block forward gaze as state 4, ending the lazy sequence after
                    // its 40 ticks.
                    Vec3 lookTargetLazy = mob.m_146892_().m_82549_(mob.m_20154_().m_82490_(8.0));
                    mob.m_21563_().m_24950_(lookTargetLazy.f_82479_, mob.m_20188_(), lookTargetLazy.f_82481_, 30F, 30F);
                    if (projTimer <= 1) LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                    if (projTimer <= 1) data.m_128405_("ProjReactionState", 0);
                    break;

                case 7: // Flee Start (Scan Projectile)
                    mob.m_21563_().m_24950_(px, py, pz, 30F, 30F);
                    if (projTimer <= 1) {
                        data.m_128405_("ProjReactionState", 8);
                        data.m_128405_("ProjTimer", 20);
                    }
                    break;
                case 8: // Flee Start (Scan Ground)
                    Vec3 lookTargetFlee = mob.m_146892_().m_82549_(mob.m_20154_().m_82490_(8.0));
                    mob.m_21563_().m_24950_(lookTargetFlee.f_82479_, mob.m_20188_(), lookTargetFlee.f_82481_, 30F, 30F);
                    if (projTimer <= 1) {
                        data.m_128405_("ProjReactionState", 9);
                        data.m_128405_("ProjTimer", 100); // 5s flee
                        // Set target for flee (1 block away from source)
                        Vec3 fleeDir = mob.m_20182_().m_82492_(sx, sy, sz).m_82541_();
                        Vec3 fleeTarget = mob.m_20182_().m_82549_(fleeDir.m_82490_(1.0));
                        data.m_128347_("FleeTargetX", fleeTarget.f_82479_);
                        data.m_128347_("FleeTargetY", fleeTarget.f_82480_);
                        data.m_128347_("FleeTargetZ", fleeTarget.f_82481_);
                    }
                    break;
                case 9: // Flee Moving
                    double ftx = data.m_128459_("FleeTargetX");
                    double fty = data.m_128459_("FleeTargetY");
                    double ftz = data.m_128459_("FleeTargetZ");
                    // The move order is re-sent every tick at speed 1.0; state 9 ends after 100
                    // ticks or as soon as navigation reports done, which can come quickly because
                    // the point is only 1 block away.
                    mob.m_21573_().m_26519_(ftx, fty, ftz, 1.0);
                    mob.m_21563_().m_24950_(ftx, fty, ftz, 30F, 30F);
                    if (projTimer <= 1 || mob.m_21573_().m_26571_()) {
                        // Return to Idle
                        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                        mob.m_21573_().m_26573_();
                        data.m_128405_("ProjReactionState", 0);
                    }
                    break;
                case 10: // Guard Smart Scan (Stationary)
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                    mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
                    
                    int maxTimer = 60;
                    // The guard turns a full circle in 60 ticks: scanProgress = 1 − projTimer /
                    // 60, so timer 60 gives 0°, 30 gives +180° and 1 gives +354° from ScanBaseYaw,
                    // wrapped by Mth.m_14177_. Every yaw field below is set to the same value so
                    // they all agree on this tick.
                    float scanProgress = 1.0f - ((float) projTimer / maxTimer);
                    float startYaw = data.m_128457_("ScanBaseYaw");
                    float currentYaw = Mth.m_14177_(startYaw + (scanProgress * 360.0f));
                    
                    // The look point lies 5 blocks away along (−sin, cos) of the yaw, the same
                    // facing convention the search scan uses further down.
                    double lookX = mob.m_20185_() - Math.sin(Math.toRadians(currentYaw)) * 5.0;
                    double lookZ = mob.m_20189_() + Math.cos(Math.toRadians(currentYaw)) * 5.0;
                    
                    mob.m_21563_().m_24950_(lookX, mob.m_20188_(), lookZ, 180.0F, 180.0F);
                    mob.m_146922_(currentYaw);
                    mob.m_5616_(currentYaw);
                    mob.m_5618_(currentYaw);
                    mob.f_19859_ = currentYaw;
                    mob.f_20886_ = currentYaw;
                    mob.f_20884_ = currentYaw;

                    if (projTimer <= 1) {
                        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                        data.m_128405_("ProjReactionState", 0); // Return to opportunistic brain
                    }
                    break;
            }

        }

        // NonStickyLookTicks keeps the gaze 8 blocks ahead along the current view vector,
        // including its vertical part, for 20 ticks after a non-arrow threat instead of tracking
        // the projectile.
        int nonStickyLook = data.m_128451_("NonStickyLookTicks");
        if (nonStickyLook > 0) {
            Vec3 lookTarget = mob.m_146892_().m_82549_(mob.m_20154_().m_82490_(8.0));
            mob.m_21563_().m_24950_(lookTarget.f_82479_, lookTarget.f_82480_, lookTarget.f_82481_, 30F, 30F);
            data.m_128405_("NonStickyLookTicks", nonStickyLook - 1);
        }

        if (!isVillagerFleeing) {
            int reactionTime = data.m_128451_("ReactionTicks");
            int searchTicks = data.m_128451_("SearchTicks");
            int alertTicks = data.m_128451_("AlertTicks");
            int suspicion = data.m_128451_("SuspicionTicks");

            // Each seen tick records the target's position, cancels and re-allows searching, and
            // refills AlertTicks to 600, which keeps getPotentialTarget returning this entity
            // through short losses of sight.
            if (canSee && target != null) {
                // Live Track (Update Last Seen)
                data.m_128347_("LastSeenX", target.m_20185_());
                data.m_128347_("LastSeenY", target.m_20186_());
                data.m_128347_("LastSeenZ", target.m_20189_());
                
                // Cancel any active search as soon as the target is seen, and allow a new search
                // once it is lost again
                data.m_128405_("SearchState", 0);
                data.m_128405_("SearchPhaseTimer", 0);
                data.m_128379_("SearchFinished", false);
                data.m_128405_("AlertTicks", 600);

                int required = getRequiredReactionTicks(mob, target);
                // ReactionTicks counts seen ticks up to required; meanwhile the mob is frozen
                // staring at the target, shows the green "?" and has its target cleared. With
                // required 20, values 0 to 19 freeze and the tick reading 20 acquires the target.
                // The count only advances in COMBAT, and losing sight does not reset it; only
                // expired suspicion does, so a brief break resumes the count.
                if (reactionTime < required) {
                    // --- MID-REACTION STATE ---
                    boolean isCombat = "COMBAT".equals(data.m_128461_("ActiveBehavior"))
                                    || LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.COMBAT);

                    if (isCombat) {
                        data.m_128405_("ReactionTicks", reactionTime + 1);
                        // Keep suspicion topped up while reacting
                        data.m_128405_("SuspicionTicks", (int)(VisionConfig.SUSPICION_DURATION.get() * 20));
                        data.m_128379_("IsFullyAware", false);
                        removeExclamationMark(mob);
                    }

                    // Visual Feedback: Show "?" until reaction is complete
                    if (!data.m_128471_("HasQM")) {
                        data.m_128379_("HasQM", true);
                        ArmorStand qm = new ArmorStand(mob.m_9236_(), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.6, mob.m_20189_());
                        qm.m_6842_(true);
                        CompoundTag tag = new CompoundTag();
                        qm.m_20240_(tag);
                        tag.m_128379_("Marker", true);
                        qm.m_20258_(tag);
                        qm.m_6593_(Component.m_237113_("?").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                        qm.m_20340_(true);
                        qm.m_20049_("LS_QM");
                        mob.m_9236_().m_7967_(qm);
                        data.m_128405_("QM_ID", qm.m_19879_());
                        qm.getPersistentData().m_128356_("LastUpdateTick", mob.m_9236_().m_46467_());
                    }

                    // The path in progress is saved once per reaction through PathSavedFlag,
                    // before the freeze below stops navigation; the confused stare restores it
                    // when it ends, while reaction completion or expired suspicion discard it.
                    if (!data.m_128471_("PathSavedFlag")) {
                        Path path = mob.m_21573_().m_26570_();
                        if (path != null && path.m_77406_() != null) {
                            data.m_128405_("SavedPathX", path.m_77406_().m_123341_());
                            data.m_128405_("SavedPathY", path.m_77406_().m_123342_());
                            data.m_128405_("SavedPathZ", path.m_77406_().m_123343_());
                            data.m_128379_("HadPath", true);
                        } else {
                            data.m_128379_("HadPath", false);
                        }
                        data.m_128379_("PathSavedFlag", true);
                    }
                    
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                    mob.m_21564_(0);
                    mob.m_21570_(0);
                    mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
                    mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 30F, 30F);
                    // The target is cleared while reacting so it is not pursued yet;
                    // getPotentialTarget still returns the entity through LastTargetId because
                    // AlertTicks was just refilled.
                    if (mob.m_5448_() != null && !isEnderman) mob.m_6710_(null);
                    
                    // reactionTime holds the value read before the increment above, so the alert
                    // sound plays only on the first reaction tick.
                    if (reactionTime == 0) {
                        ModLogicUtils.playAlertSound(mob, false);
                    }
                } else {
                    // --- REACTION COMPLETE ---
                    data.m_128405_("ReactionTicks", required);
                    data.m_128405_("AttenuationTicks", (int)(VisionConfig.ATTENUATION_DURATION.get() * 20)); // Stay alerted after fully seeing the target
                    data.m_128405_("SuspicionTicks", 0); // Stop suspicion completely
                    data.m_128379_("IsFullyAware", true);
                    
                    removeQuestionMark(mob);
                    data.m_128379_("PathSavedFlag", false);
                    data.m_128379_("HadPath", false);

                    // Immediate target acquisition
                    boolean isCombat = "COMBAT".equals(data.m_128461_("ActiveBehavior"))
                                    || LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.COMBAT);
                    if (isCombat) {
                        mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 30F, 30F);
                        if (mob.m_5448_() != target) {
                            mob.m_6710_(target);
                        }
                    }
                }
            } else {
                    // Losing sight while in COMBAT requests IDLE and removes the "!" even if that
                    // request fails; only a mob with IsFullyAware refills SuspicionTicks here,
                    // while a mob cut off mid-reaction keeps the suspicion its reaction kept
                    // topped up.
                    if ("COMBAT".equals(data.m_128461_("ActiveBehavior"))) {
                        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                        removeExclamationMark(mob);
                        if (data.m_128471_("IsFullyAware")) {
                            suspicion = (int)(VisionConfig.SUSPICION_DURATION.get() * 20);
                            data.m_128405_("SuspicionTicks", suspicion);
                        }
                    }
                if (mob.m_5448_() != null && !isEnderman) mob.m_6710_(null);
                
                // AlertTicks drains only on unseen ticks, since every seen tick refills it to 600.
                if (alertTicks > 0) {
                    data.m_128405_("AlertTicks", alertTicks - 1);
                }

                // Se ele acabou de perder a visão, inicie a suspicion state
                if (suspicion > 0 && mob.m_5448_() == null && !isEnderman) {
                    // The stare starts only on the tick where suspicion still equals its full
                    // value, right after it was refilled where COMBAT ends above. With a duration
                    // of 5 that is 100, so the stare begins on the first unseen tick.
                    if (suspicion == (int)(VisionConfig.SUSPICION_DURATION.get() * 20)) {
                        data.m_128405_("ConfusedStareTicks", VisionConfig.CONFUSED_STARE_DURATION.get());
                    }
                    // Suspicion drains by one per unseen tick while no target is set; at 0 all
                    // awareness counters reset, so ReactionTicks starts over at the next sighting
                    // and IsFullyAware being false blocks any later search. With a 5-second
                    // duration and a 40-tick stare, the stare ends with 60 suspicion ticks left
                    // and a search can still start; a stare of 100 or more outlasts suspicion.
                    suspicion--;
                    data.m_128405_("SuspicionTicks", suspicion);
                    if (suspicion <= 0) {
                        // Perdeu por completo
                        data.m_128405_("ReactionTicks", 0);
                        data.m_128405_("AlertTicks", 0);
                        data.m_128405_("SearchTicks", 0);
                        data.m_128379_("IsFullyAware", false);
                        searchTicks = 0; reactionTime = 0; // update local var to avoid one tick stutter
                        removeQuestionMark(mob);
                        data.m_128379_("PathSavedFlag", false);
                    }
                } else if (suspicion <= 0) {
                    removeQuestionMark(mob);
                    data.m_128379_("PathSavedFlag", false);
                }

                int confusedStare = data.m_128451_("ConfusedStareTicks");
                // During the stare the mob is held in place and looks at the last seen point
                // lifted to eye height above the ground under it. The tick reading 1 ends the
                // stare: a saved path is resumed at speed 1.0 and SearchTicks is reset so the
                // search branch can begin on the following tick.
                if (confusedStare > 0) {
                    data.m_128405_("ConfusedStareTicks", confusedStare - 1);
                    
                    // IMMOBILE
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                    mob.m_21564_(0);
                    mob.m_21570_(0);
                    
                    double lx = data.m_128459_("LastSeenX");
                    double ly = data.m_128459_("LastSeenY");
                    double lz = data.m_128459_("LastSeenZ");
                    Vec3 adjLook = getGroundAdjustedLookPos(mob.m_9236_(), lx, ly, lz, mob);
                    mob.m_21563_().m_24950_(adjLook.f_82479_, adjLook.f_82480_, adjLook.f_82481_, 30F, 30F); 
                    
                    if (confusedStare == 1) {
                        // Reinstate path when state ends
                        if (data.m_128471_("PathSavedFlag")) {
                            if (data.m_128471_("HadPath")) {
                                mob.m_21573_().m_26519_(data.m_128451_("SavedPathX"), data.m_128451_("SavedPathY"), data.m_128451_("SavedPathZ"), 1.0);
                            }
                            data.m_128379_("PathSavedFlag", false);
                            data.m_128379_("HadPath", false);
                        }
                        
                        data.m_128405_("SearchTicks", 0);
                        searchTicks = 0;
                    }
                } else {
                    // Start a search if the mob still remembers where it last saw the target
                    boolean fullyAware = data.m_128471_("IsFullyAware");
                    boolean searchFinished = data.m_128471_("SearchFinished");
                    
                    // A LastSeenX of exactly 0 is treated as no remembered position.
                    // SearchFinished stops a repeat search after a completed one until the target
                    // is seen again.
                    if (!searchFinished && searchTicks <= 0 && fullyAware && data.m_128459_("LastSeenX") != 0) {
                        // A search needs a finished reaction, no running search, no completed
                        // search since the last sighting, a remembered position and a successful
                        // transition to SOUND_INVESTIGATE; a refused transition leaves everything
                        // unchanged and is retried next tick.
                        if(LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.SOUND_INVESTIGATE)) {
                            double lx = data.m_128459_("LastSeenX");
                            double ly = data.m_128459_("LastSeenY");
                            double lz = data.m_128459_("LastSeenZ");
                            
                            Vec3 targetPos = new Vec3(lx, ly, lz);
                            // Snap to the ground if the target was lost above it
                            Vec3 safePos = getValidGroundPos(mob, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
                            if (safePos != null) targetPos = safePos;
                            
                            mob.m_21573_().m_26573_();
                            int searchDur = VisionConfig.SEARCH_DURATION.get();
                            data.m_128405_("SearchTicks", searchDur);
                            data.m_128405_("SearchState", 0); // Phase 1: Walking to last known position
                            data.m_128405_("SearchPhaseTimer", 0);
                            data.m_128347_("LXP", targetPos.f_82479_);
                            data.m_128347_("LYP", targetPos.f_82480_);
                            data.m_128347_("LZP", targetPos.f_82481_);
                            searchTicks = searchDur; // update locally
                        }
                    }

                    if (searchTicks > 0) {
                        data.m_128405_("SearchTicks", Math.max(1, searchTicks - 1)); // held at 1 until the scan ends
                        // Because SearchTicks is not written below 1 here, the search keeps
                        // running after its budget ends; phase 1 treats the pre-decrement value
                        // reaching 1 as its timeout, and only the end of phase 3 or a sighting
                        // writes 0.
                        double lx = data.m_128459_("LXP");
                        double ly = data.m_128459_("LYP");
                        double lz = data.m_128459_("LZP");
                        
                        int searchState  = data.m_128451_("SearchState");
                        int phaseTimer   = data.m_128451_("SearchPhaseTimer");

                        // Search abort on line of sight
                        if (canSee && target != null) {
                            mob.m_21573_().m_26573_();
                            data.m_128405_("SearchTicks", 0);
                            data.m_128405_("SearchState", 0);
                            data.m_128405_("SearchPhaseTimer", 0);
                            // A new search is allowed again where the target is seen, above
                            data.m_128379_("SearchFinished", false); 
                            searchTicks = 0;
                        } else {
                        switch (searchState) {
                            case 0: {
                                // Phase 1: walk to the remembered position
                                double speed = isEnderman ? 1.4D : 1.3D;
                                // The search gaze goes to the destination's x and z at the
                                // searcher's own eye height above the ground there, not to the
                                // stored Y.
                                Vec3 adjustedLook = getGroundAdjustedLookPos(mob.m_9236_(), lx, ly, lz, mob);
                                mob.m_21563_().m_24950_(adjustedLook.f_82479_, adjustedLook.f_82480_, adjustedLook.f_82481_, 30.0F, 30.0F);
                                
                                // Re-path when navigation is done or every 5 ticks
                                if (mob.m_21573_().m_26571_() || mob.f_19797_ % 5 == 0) {
                                    // Navigation is re-issued whenever f_19797_ is a multiple of
                                    // 5, so the path is rebuilt at least every 5 ticks while
                                    // walking; endermen move at 1.4 and others at 1.3.
                                    mob.m_21573_().m_26519_(lx, ly, lz, speed);
                                }
                                
                                boolean arrived = mob.m_20275_(lx, ly, lz) < VisionConfig.SEARCH_ARRIVAL_DISTANCE_SQ.get();
                                // Timeout: search time ran out before arriving
                                boolean timeout = searchTicks <= 1;
                                
                                // Arrival leads to the slow turn of phase 2; a timeout skips it
                                // and starts the phase 3 scan from the current body yaw.
                                if (arrived) {
                                    mob.m_21573_().m_26573_();
                                    // Face toward the last target if it is still known
                                LivingEntity potentialTarget = getPotentialTarget(mob);
                                float scanBaseYaw;
                                if (potentialTarget != null && potentialTarget.m_6084_()) {
                                    double dx = potentialTarget.m_20185_() - lx;
                                    double dz = potentialTarget.m_20189_() - lz;
                                    scanBaseYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
                                } else {
                                    scanBaseYaw = mob.f_20883_;
                                }
                                    data.m_128350_("ScanBaseYaw", scanBaseYaw);
                                    data.m_128405_("SearchState", 1); // Phase 2: slow turn
                                    data.m_128405_("SearchPhaseTimer", 20);
                                } else if (timeout) {
                                    // Didn't reach in time, scan from where it stands
                                    mob.m_21573_().m_26573_();
                                    data.m_128350_("ScanBaseYaw", mob.f_20883_);
                                    data.m_128405_("SearchState", 2); // Phase 3: Intense Scan
                                    data.m_128405_("SearchPhaseTimer", 20);
                                    data.m_128405_("SearchScanPhase", 0);
                                }
                                break;
                            }
                            case 1: {
                                // Phase 2: slow turn toward the base yaw
                                mob.m_21573_().m_26573_();
                                float targetYaw = data.m_128457_("ScanBaseYaw");
                                
                                float currentYaw = mob.f_20883_;
                                // The difference is wrapped into [−180, 180) so the turn takes the
                                // short way: current 350 and target 10 give −340, wrapped to 20,
                                // so this tick turns +2 to 352. At 2 degrees per tick and a
                                // 20-tick limit the phase turns at most 40 degrees before moving
                                // to the scan.
                                float diff = targetYaw - currentYaw;
                                while(diff < -180) diff += 360;
                                while(diff >= 180) diff -= 360;
                                
                                // Rotate very slowly
                                float step = Math.signum(diff) * Math.min(2.0F, Math.abs(diff));
                                // Java's % keeps the sign of the dividend, so negative yaws stay
                                // negative; the wrap applied to diff makes either sign work on the
                                // next tick.
                                float newYaw = (currentYaw + step) % 360;
                                
                                double rad = Math.toRadians(newYaw);
                                double lookX = mob.m_20185_() - Math.sin(rad) * 6.0;
                                double lookZ = mob.m_20189_() + Math.cos(rad) * 6.0;
                                mob.m_21563_().m_24950_(lookX, mob.m_20188_(), lookZ, 30.0F, 30.0F);
                                mob.m_146922_(newYaw); mob.m_5616_(newYaw);
                                
                                phaseTimer--;
                                data.m_128405_("SearchPhaseTimer", phaseTimer);
                                
                                if (Math.abs(diff) < 2.0F || phaseTimer <= 0) {
                                    data.m_128405_("SearchState", 2);
                                    data.m_128405_("SearchPhaseTimer", 20);
                                    data.m_128405_("SearchScanPhase", 0); // Start scanning on the next tick
                                }
                                break;
                            }
                            case 2: {
                                // Phase 3: Intense Scan (Slow Turns)
                                mob.m_21573_().m_26573_();
                                // Phase 3 runs four sub-phases of up to 20 ticks from ScanBaseYaw:
                                // turn toward +45 at up to 10 degrees a tick, hold a gaze at +70
                                // half a block below eye level, turn toward −70, then hold at −70;
                                // the last hold ends the search. Turns may stop early within 2
                                // degrees, so the scan lasts at most 80 ticks.
                                int scanPhase = data.m_128451_("SearchScanPhase");
                                float baseYaw = data.m_128457_("ScanBaseYaw");
                                
                                switch(scanPhase) {
                                    case 0: {
                                        // Turn to +45
                                        float targetYaw = (baseYaw + 45.0F) % 360.0F;
                                        float currentYaw = mob.f_20883_;
                                        float diff = targetYaw - currentYaw;
                                        while(diff < -180) diff += 360;
                                        while(diff >= 180) diff -= 360;
                                        float step = Math.signum(diff) * Math.min(10.0F, Math.abs(diff));
                                        float newYaw = (currentYaw + step) % 360.0F;
                                        // The turn writes f_20883_ and f_20885_ directly as well
                                        // as through the setters, so the next tick measures its
                                        // diff from the yaw just set.
                                        mob.f_20883_ = newYaw; mob.f_20885_ = newYaw; mob.m_5618_(newYaw); mob.m_5616_(newYaw);
                                        
                                        phaseTimer--;
                                        data.m_128405_("SearchPhaseTimer", phaseTimer);
                                        if (Math.abs(diff) < 2.0F || phaseTimer <= 0) {
                                            data.m_128405_("SearchScanPhase", 1);
                                            data.m_128405_("SearchPhaseTimer", 20); // brief pause
                                        }
                                        break;
                                    }
                                    case 1: {
                                        // Hold gaze at +70, slightly lowered
                                        float targetYaw = (baseYaw + 70.0F) % 360.0F;
                                        double rad = Math.toRadians(targetYaw);
                                        // The hold points the look control 6 blocks out along the
                                        // fixed +70 yaw and sets m_5616_ to it, without writing
                                        // f_20883_.
                                        double lookX = mob.m_20185_() - Math.sin(rad) * 6.0;
                                        double lookZ = mob.m_20189_() + Math.cos(rad) * 6.0;
                                        mob.m_21563_().m_24950_(lookX, mob.m_20188_() - 0.5, lookZ, 30.0F, 30.0F);
                                        mob.m_5616_(targetYaw);
                                        
                                        phaseTimer--;
                                        data.m_128405_("SearchPhaseTimer", phaseTimer);
                                        if (phaseTimer <= 0) {
                                            data.m_128405_("SearchScanPhase", 2);
                                            data.m_128405_("SearchPhaseTimer", 20);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        // Turn to -70
                                        float targetYaw = (baseYaw - 70.0F) % 360.0F;
                                        float currentYaw = mob.f_20883_;
                                        float diff = targetYaw - currentYaw;
                                        while(diff < -180) diff += 360;
                                        while(diff >= 180) diff -= 360;
                                        float step = Math.signum(diff) * Math.min(10.0F, Math.abs(diff));
                                        float newYaw = (currentYaw + step) % 360.0F;
                                        mob.f_20883_ = newYaw; mob.f_20885_ = newYaw; mob.m_5618_(newYaw); mob.m_5616_(newYaw);
                                        
                                        phaseTimer--;
                                        data.m_128405_("SearchPhaseTimer", phaseTimer);
                                        if (Math.abs(diff) < 2.0F || phaseTimer <= 0) {
                                            data.m_128405_("SearchScanPhase", 3);
                                            data.m_128405_("SearchPhaseTimer", 20);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        // Hold gaze at -70, slightly lowered
                                        float targetYaw = (baseYaw - 70.0F) % 360.0F;
                                        double rad = Math.toRadians(targetYaw);
                                        double lookX = mob.m_20185_() - Math.sin(rad) * 6.0;
                                        double lookZ = mob.m_20189_() + Math.cos(rad) * 6.0;
                                        mob.m_21563_().m_24950_(lookX, mob.m_20188_() - 0.5, lookZ, 30.0F, 30.0F);
                                        mob.m_5616_(targetYaw);
                                        
                                        phaseTimer--;
                                        data.m_128405_("SearchPhaseTimer", phaseTimer);
                                        if (phaseTimer <= 0) {
                                            // End of the full search
                                            LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                                            mob.m_21573_().m_26573_();
                                            data.m_128405_("SearchTicks", 0);
                                            data.m_128405_("SearchState", 0);
                                            data.m_128379_("SearchFinished", true); // Prevent restarting the search
                                            searchTicks = 0;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        }
                    }
                }
            }
        }

        // Each tick a live marker is moved 0.6 above the mob's m_20206_() and its LastUpdateTick
        // refreshed, which keeps onArmorStandTick from discarding it; if QM_ID no longer resolves
        // to an armor stand, the flag is cleared so a new "?" can be spawned.
        if (data.m_128471_("HasQM")) {
            Entity qm = mob.m_9236_().m_6815_(data.m_128451_("QM_ID"));
            if (qm instanceof ArmorStand stand) {
                stand.m_6034_(mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.6, mob.m_20189_());
                stand.getPersistentData().m_128356_("LastUpdateTick", mob.m_9236_().m_46467_());
            } else {
                data.m_128379_("HasQM", false);
            }
        }
        // Same follow-and-refresh for the "!" marker; clearing HasEM lets the attenuation block
        // spawn a new one on its next positive tick.
        if (data.m_128471_("HasEM")) {
            Entity em = mob.m_9236_().m_6815_(data.m_128451_("EM_ID"));
            if (em instanceof ArmorStand stand) {
                stand.m_6034_(mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.6, mob.m_20189_());
                stand.getPersistentData().m_128356_("LastUpdateTick", mob.m_9236_().m_46467_());
            } else {
                data.m_128379_("HasEM", false);
            }
        }
    }

    /**
     * Tries to find a valid ground position (3D safe spot) for the mob to go to.
     */
    private static Vec3 getValidGroundPos(Mob mob, double x, double y, double z) {
        // Scans the starting block and up to five below it, six positions in all, for one passing
        // m_60804_ or in either tag, with both blocks above passing m_60795_. Starting at y 70.4
        // means block 70; if block 68 qualifies and 69 and 70 pass, the result is (x + 0.5, 69, z
        // + 0.5), the center of the standing spot. No match returns null, and callers then keep
        // their raw coordinates.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        Level level = mob.m_9236_();

        for (int i = 0; i <= 5; i++) {
            BlockState state = level.m_8055_(pos);
            // Solid block check
            if (state.m_60804_(level, pos) || state.m_204336_(BlockTags.f_13030_) || state.m_204336_(BlockTags.f_13031_)) {
                // Verify 2 blocks of air above
                BlockPos above1 = pos.m_7494_();
                BlockPos above2 = pos.m_6630_(2);
                if (level.m_8055_(above1).m_60795_() && level.m_8055_(above2).m_60795_()) {
                    return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
                }
            }
            pos.m_122184_(0, -1, 0);
        }
        return null;
    }

    /**
     * Helper to check if the mob is in a state where it SHOULD be looking at the player/target.
     */
    public static boolean isVisionCritical(Mob mob) {
        // Reads the keys onMobUpdate maintains and changes nothing. Reaction ticks 1 to 19 count
        // as critical whatever getRequiredReactionTicks demands, and only projectile states 1 to 4
        // do, so the lazy look (5, 6), the flee (7 to 9) and the guard spin (10) are excluded.
        var data = mob.getPersistentData();
        int reactionTicks = data.m_128451_("ReactionTicks");
        int projState = data.m_128451_("ProjReactionState");
        boolean lastSeenResult = data.m_128471_("LastSeenResult");
        int panicTicks = data.m_128451_("PanicVisionTicks");
        int searchTicks = data.m_128451_("SearchTicks");

        // If in the initial 1s reaction window
        if (reactionTicks > 0 && reactionTicks < 20) return true;

        // If in projectile tracking
        if (projState >= 1 && projState <= 4) return true;

        // If the target was acquired and is still seen, or in panic mode
        if (reactionTicks >= 20 && lastSeenResult) return true;
        if (panicTicks > 0) return true;

        // If searching for targets
        if (searchTicks > 0) return true;

        return false;
    }

    /**
     * Scans the target block and up to seven below for the first passing m_60804_ or holding a
     * fluid, and returns the original x and z at one block above it plus the mob's own m_20192_()
     * offset, the same offset calculateExposureRatio uses for the head point. A target at y 72
     * over a solid block 71 with an offset of 1.62 gives y 73.62; if none of the eight blocks
     * qualify, the coordinates come back unchanged.
     */
    private static Vec3 getGroundAdjustedLookPos(Level level, double targetX, double targetY, double targetZ, Mob mob) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(targetX, targetY, targetZ);
        for (int i = 0; i < 8; i++) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60804_(level, pos) || !state.m_60819_().m_76178_()) {
                // Look at eye height above the first solid or fluid block below the target
                double adjustedY = pos.m_123342_() + 1.0 + mob.m_20192_();
                return new Vec3(targetX, adjustedY, targetZ);
            }
            pos.m_122184_(0, -1, 0);
        }
        return new Vec3(targetX, targetY, targetZ);
    }

    /**
     * Records where each projectile started and its first motion vector when it joins a level, so
     * handleProjectileReaction can estimate the source later. The SpawnX check keeps the first
     * record if the same projectile joins again, and the shooter's m_146892_() point is preferred,
     * with the projectile's own position when no shooter is known.
     */
    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof Projectile projectile) {
            CompoundTag data = projectile.getPersistentData();
            if (!data.m_128441_("SpawnX")) {
                Entity shooter = projectile.m_19749_();
                Vec3 spawnPos = shooter != null ? shooter.m_146892_() : projectile.m_20182_();
                data.m_128347_("SpawnX", spawnPos.f_82479_);
                data.m_128347_("SpawnY", spawnPos.f_82480_);
                data.m_128347_("SpawnZ", spawnPos.f_82481_);
                
                // Guarda o vetor inicial pois Trident/Flechas variam de direção via gravidade
                Vec3 motion = projectile.m_20184_();
                data.m_128347_("InitMotX", motion.f_82479_);
                data.m_128347_("InitMotY", motion.f_82480_);
                data.m_128347_("InitMotZ", motion.f_82481_);
            }
        }
    }
}
