/*
 * Makes mobs react to explosions on the server. onExplosion reads the blast power through a
 * reflected float field, boxes the destroyed blocks, and widens that box by a power-scaled sound
 * reach. For each eligible mob inside, it takes the nearest point of the blast box and, if the
 * state manager accepts, starts an investigation (hostile and special neutral types) or a flee
 * (passive pathfinding types). Target, start time and phase live in the mob's persistent NBT.
 * onLivingTick advances them every 10 game ticks until a timeout, arrival or combat calls reset.
 */
package zyad.logicsense;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "logicsense", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ExplosionHandler {

    // ── Hostility tuning
    private static final double INVESTIGATION_MOVE_SPEED_DEFAULT = 1.0;
    /**
     * Special neutral mobs approach the blast 30% faster than the default speed of 1.0.
     */
    private static final double INVESTIGATION_MOVE_SPEED_SPECIAL_NEUTRAL = 1.3;

    /**
     * All durations here are in game ticks; 160 ticks is 8 seconds at 20 ticks per second.
     */
    private static final int EXPLOSION_FLEE_DURATION_TICKS = 160;
    /**
     * This is a squared distance, so arrival means being within about 1.73 blocks of the target
     * point.
     */
    private static final double INVESTIGATION_ARRIVAL_DISTANCE_SQ = 3.0;
    private static final int INVESTIGATION_PHASE1_DURATION_TICKS = 160;
    private static final int INVESTIGATION_PHASE2_DURATION_TICKS = 80;

    // ── Flee tuning ──
    private static final double EXPLOSION_FLEE_SPEED = 1.3;

    // ── Explosion radius field (reflection: first declared float field) ──
    private static final Field EXPLOSION_RADIUS_FIELD;

    static {
        // Scans Explosion's declared fields and keeps the first one of primitive float type, made
        // accessible so getFloat works. If none exists, the RuntimeException aborts class
        // initialization, so the handler fails at load rather than on each event.
        Field foundField = null;
        for (Field f : Explosion.class.getDeclaredFields()) {
            if (f.getType() == float.class) {
                foundField = f;
                foundField.setAccessible(true);
                break;
            }
        }
        if (foundField == null) {
            throw new RuntimeException("Cannot find explosion radius field");
        }
        EXPLOSION_RADIUS_FIELD = foundField;
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // ── Master config switch: if disabled, skip entirely ──
        if (!AdditionsConfig.ENABLE_EXPLOSION_REACTIONS.get()) {
            return;
        }

        Level level = event.getLevel();
        // Reactions are driven only from the server-side level; client levels stop here.
        if (level.f_46443_) return;

        // ── Compute sound reach from explosion radius ──
        float explosionPower = 4.0f;
        // The 4.0 default remains as the power only if the reflective read throws
        // IllegalAccessException.
        try {
            explosionPower = EXPLOSION_RADIUS_FIELD.getFloat(event.getExplosion());
        } catch (IllegalAccessException e) {
            // keep the default power
        }
        // Reach is truncated to whole blocks. For example, power 4.0 with a multiplier of 2.5
        // gives 10, so the hearing box extends 10 blocks past the blast box on every side.
        int soundReach = (int) (explosionPower * AdditionsConfig.EXPLOSION_SOUND_REACH_MULTIPLIER.get());

        // ── Compute explosion AABB manually ──
        List<BlockPos> affectedBlocks = event.getAffectedBlocks();
        double minX, minY, minZ, maxX, maxY, maxZ;
        // With no destroyed blocks, the box collapses onto the block containing the explosion
        // centre, which becomes a one-block cube after the +1 below.
        if (affectedBlocks.isEmpty()) {
            BlockPos cp = BlockPos.m_274446_(event.getExplosion().getPosition());
            minX = maxX = cp.m_123341_();
            minY = maxY = cp.m_123342_();
            minZ = maxZ = cp.m_123343_();
        } else {
            BlockPos first = affectedBlocks.get(0);
            minX = maxX = first.m_123341_();
            minY = maxY = first.m_123342_();
            minZ = maxZ = first.m_123343_();
            for (BlockPos p : affectedBlocks) {
                int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
                if (z < minZ) minZ = z;
                if (z > maxZ) maxZ = z;
            }
        }
        // The +1 on each maximum makes the box cover whole blocks; block x coordinates 3 to 5
        // become 3.0 to 6.0.
        AABB damageArea = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        AABB hearingArea = damageArea.m_82400_(soundReach);
        long currentTime = level.m_46467_();

        // ── Process Hostile / Special Neutral / Passive ──
        List<Mob> listeners = level.m_45976_(Mob.class, hearingArea);
        for (Mob listener : listeners) {

            // ── Only react if mob matches a category (others ignore explosions entirely) ──
            if (!LogicSenseLib.HEARING_MOBS.contains(EntityType.m_20613_(listener.m_6095_()).toString())) {
                continue;
            }

            CompoundTag data = listener.getPersistentData();
            // Mobs flagged IsSearching or BigEventActive keep what they are doing and are not
            // reassigned.
            if (data.m_128471_("IsSearching") || data.m_128471_("BigEventActive")) continue;

            // Clearing first lets a mob already investigating or fleeing from an earlier blast be
            // retargeted to this one, because reset returns it to IDLE before the new transition
            // is requested.
            reset(listener); // clear any previous explosion state

            data.m_128379_("BigEventActive", false);

            // Target the point of the blast area closest to the listener
            double targetX = Math.max(damageArea.f_82288_, Math.min(listener.m_20185_(), damageArea.f_82291_));
            double targetY = Math.max(damageArea.f_82289_, Math.min(listener.m_20186_(), damageArea.f_82292_));
            double targetZ = Math.max(damageArea.f_82290_, Math.min(listener.m_20189_(), damageArea.f_82293_));
            Vec3 targetPoint = new Vec3(targetX, targetY, targetZ);
            String id = EntityType.m_20613_(listener.m_6095_()).toString();

            // The hostile and special neutral lists are checked first; the passive branch applies
            // only to PathfinderMob instances, so other passive types get no reaction.
            if (LogicSenseLib.HOSTILE_MOBS.contains(id) || LogicSenseLib.SPECIAL_NEUTRAL_MOBS.contains(id)) {
                // Hostile and special neutral mobs investigate
                if (LogicsenseStateManager.tryTransitionTo(listener, LogicsenseStateManager.BehaviorState.EXPLOSION_RECON)) {
                    double speed = LogicSenseLib.SPECIAL_NEUTRAL_MOBS.contains(id) ?
                            INVESTIGATION_MOVE_SPEED_SPECIAL_NEUTRAL : INVESTIGATION_MOVE_SPEED_DEFAULT;
                    // Investigation starts only when the state manager accepts EXPLOSION_RECON;
                    // otherwise the mob stays in whatever state it holds.
                    startInvestigation(listener, targetPoint, speed, currentTime);
                }
            } else if (LogicSenseLib.PASSIVE_MOBS.contains(id) && listener instanceof PathfinderMob pm) {
                // Passive mobs flee
                if (LogicsenseStateManager.tryTransitionTo(pm, LogicsenseStateManager.BehaviorState.PANIC_FLEE)) {
                    startFleeing(pm, targetPoint, currentTime);
                }
            }
        }
    }


    //EXPLOSION INVESTIGATION STARTS HERE (for hostile and special neutral mobs)

    private static void startInvestigation(Mob mob, Vec3 pos, double speed, long time) {
        CompoundTag data = mob.getPersistentData();
        // Phase, start time, target point and speed are stored so onLivingTick can re-issue the
        // path on every check; navigation also starts immediately below.
        data.m_128379_("ExpActive", true);
        data.m_128405_("ExpMode", 1); // Phase 1 – walking
        data.m_128356_("ExpTime", time);
        data.m_128347_("EX", pos.f_82479_);
        data.m_128347_("EY", pos.f_82480_);
        data.m_128347_("EZ", pos.f_82481_);
        data.m_128347_("ESp", speed);
        mob.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, speed);
    }



    //EXPLOSION PASSIVE MOB FLEE STARTS HERE (for passive mobs)

    private static void startFleeing(PathfinderMob pm, Vec3 pos, long time) {
        CompoundTag data = pm.getPersistentData();
        // Only X and Z of the blast are kept because fleeing steers horizontally and keeps the
        // mob's own Y.
        data.m_128379_("ExpFlee", true);
        data.m_128356_("ExpTime", time);
        data.m_128347_("EX", pos.f_82479_);
        data.m_128347_("EZ", pos.f_82481_);
    }

    //ON LIVING TICK (ONLY FOR ABOVE ACTIONS UNDER HOSTILE AND PASSIVE MOBS)

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        CompoundTag data = mob.getPersistentData();


        // The stored behavior name gates all processing, so once the state manager records another
        // behavior, this tick logic stops for the mob.
        String activeBehavior = data.m_128461_("ActiveBehavior");
        boolean isExpActive = "EXPLOSION_RECON".equals(activeBehavior);
        boolean isExpFlee = "PANIC_FLEE".equals(activeBehavior) && data.m_128471_("ExpFlee");
        if (!isExpActive && !isExpFlee) return;

        long now = mob.m_9236_().m_46467_();
        // Game time modulo 10 limits work to one check every ten ticks, and that check falls on
        // the same ticks for every mob.
        if (now % 10 != 0) return;

        // Flee logic: run directly away from the blast point
        if (data.m_128471_("ExpFlee")) {
            // The goal mirrors the blast point through the mob. With the blast at x 0 and the mob
            // at x 5, dx is 5 and the goal is x 10; a mob exactly at the blast gets its own
            // position as goal.
            if (now - data.m_128454_("ExpTime") < EXPLOSION_FLEE_DURATION_TICKS) {
                double dx = mob.m_20185_() - data.m_128459_("EX");
                double dz = mob.m_20189_() - data.m_128459_("EZ");
                mob.m_21573_().m_26519_(mob.m_20185_() + dx, mob.m_20186_(), mob.m_20189_() + dz, EXPLOSION_FLEE_SPEED);
            } else {
                reset(mob);
            }
        }

        // ===== Investigation (Hostility) – suspended by combat =====
        if (data.m_128471_("ExpActive")) {
            // CHECK: Has the mob picked up a target?
            if (mob.m_5448_() != null) {
                // COMBAT DETECTED: Explosion reconnaissance terminates immediately.
                reset(mob);
                return;
            }

            // ── No target: continue investigation ──
            int mode = data.m_128451_("ExpMode");
            double tx = data.m_128459_("EX");
            double ty = data.m_128459_("EY");
            double tz = data.m_128459_("EZ");

            if (mode == 1) {
                // The path is requested again on every check, so the mob keeps heading for the
                // point even if its navigation was replaced in between.
                mob.m_21573_().m_26519_(tx, ty, tz, data.m_128459_("ESp"));
                // Phase 1 ends on arrival or 160 ticks after the explosion, whichever comes first;
                // navigation then stops so the mob stands still for phase 2.
                if (mob.m_20275_(tx, ty, tz) < INVESTIGATION_ARRIVAL_DISTANCE_SQ
                        || now - data.m_128454_("ExpTime") >= INVESTIGATION_PHASE1_DURATION_TICKS) {
                    data.m_128405_("ExpMode", 2);
                    data.m_128356_("ExpWait", now);
                    mob.m_21573_().m_26573_();
                }
            } else if (mode == 2) {
                // Phase 2 – look around on the spot
                if (now - data.m_128454_("ExpWait") < INVESTIGATION_PHASE2_DURATION_TICKS) {
                    // Each check adds 20 degrees of body yaw and copies it to the head. With
                    // checks every 10 ticks, the checks 10 to 70 ticks after ExpWait turn the mob
                    // 140 degrees before the 80-tick check resets it.
                    mob.m_146922_(mob.m_146908_() + 20.0f);
                    mob.m_5616_(mob.m_146908_());
                } else {
                    reset(mob);
                }
            }
        }
    }

    private static void reset(Mob mob) {
        // Returns the mob to IDLE through the state manager, then removes every explosion key and
        // stops navigation; BigEventActive is left as it is.
        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
        CompoundTag data = mob.getPersistentData();
        data.m_128473_("ExpActive");
        data.m_128473_("ExpFlee");
        data.m_128473_("ExpMode");
        data.m_128473_("ExpTime");
        data.m_128473_("ExpWait");
        data.m_128473_("EX");
        data.m_128473_("EY");
        data.m_128473_("EZ");
        data.m_128473_("ESp");
        mob.m_21573_().m_26573_();
    }
}
