/*
 * Turns player and mob actions into noises that nearby mobs can hear, and runs a per-mob reaction
 * state machine kept in each mob's persistent data. Event handlers for sprinting, swimming, block
 * breaking and clicking, projectile impacts and falls, plus footsteps from the mob tick, call
 * createNoise with a radius. createNoise filters listeners by relation, masking, cooldowns and
 * laziness, then puts each into investigate (states 1 and 2), flee (3), hide (4) or a short lazy
 * glance (5). onEntityTick advances those states each server tick, and resetHearingState returns a
 * mob to state 0. The tick runs a state only while the saved ActiveBehavior string pairs with it.
 */
package zyad.logicsense;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "logicsense")
public class HearingHandler {
    
    /**
     * Result of findNearestShelter. A HOUSE carries only a block position, while a GOLEM also
     * carries the golem or guard entity so the flee tick can follow it as it moves. distSqr is the
     * squared distance from the fleeing mob and is used only to compare candidates.
     */
    private static class ShelterCandidate {
        enum Type { HOUSE, GOLEM }
        final Type type;
        final BlockPos pos;
        final double distSqr;
        /**
         * Null for HOUSE candidates; set for every GOLEM candidate built here.
         */
        final LivingEntity entity;

        ShelterCandidate(Type type, BlockPos pos, double distSqr, LivingEntity entity) {
            this.type = type;
            this.pos = pos;
            this.distSqr = distSqr;
            this.entity = entity;
        }
    }

    /**
     * True when any other live entity in the 11×11×11 box centred on pos is one the mob would
     * attack or fear, by the same isEnemy and fears rules createNoise uses. findNearestShelter
     * uses it to skip a home that is already unsafe.
     */
    private static boolean isDangerNearby(Mob mob, BlockPos pos) {
        AABB area = new AABB(pos).m_82400_(5.0);
        List<LivingEntity> nearby = mob.m_9236_().m_6443_(LivingEntity.class, area, 
            e -> e != mob && e.m_6084_() && (isEnemy(mob, e) || fears(mob, e)));
        return !nearby.isEmpty();
    }

    /**
     * Picks the closest shelter. The home counts only for non-guard villagers, and any live iron
     * golem or guard within the golem search range replaces it when strictly nearer. On a tie the
     * earlier candidate stays. Returns null when nothing qualifies.
     */
    private static ShelterCandidate findNearestShelter(Mob mob) {
        Level level = mob.m_9236_();
        Vec3 mobPos = mob.m_20182_();
        ShelterCandidate best = null;
        long gameTime = level.m_46467_();

        if (mob instanceof Villager villager && !ModLogicUtils.isGuard(villager)) {
            Vec3 homePos = findSafeHousePos(villager);
            if (homePos != null) {
                // The home centre is turned back into a block, and that block's packed long form
                // names the key, so each house block has its own ignore timer, stored on this
                // villager.
                BlockPos homeBlock = BlockPos.m_274446_(homePos);
                String key = "IgnoredHouse_" + homeBlock.m_123344_();
                // A missing key reads as 0, so a house that has never been ignored is never
                // treated as ignored. While the timer runs the house is skipped; danger near a
                // house that is not ignored starts the timer and skips it too.
                long ignoredUntil = mob.getPersistentData().m_128454_(key);
                
                if (gameTime >= ignoredUntil) {
                    if (isDangerNearby(mob, homeBlock)) {
                        mob.getPersistentData().m_128356_(key, gameTime + HearingConfig.SHELTER_HOUSE_IGNORE_DURATION.get());
                    } else {
                        // House distance is measured to the block centre, golem and guard distance
                        // to the entity's position, so the two kinds are compared in the same
                        // squared-block units.
                        double dist = mobPos.m_82557_(Vec3.m_82512_(homeBlock));
                        best = new ShelterCandidate(ShelterCandidate.Type.HOUSE, homeBlock, dist, null);
                    }
                }
            }
        }

        // The search area is the mob's bounding box grown by the configured range on every side,
        // so it is a box, not a sphere, and golems behind walls count too.
        List<IronGolem> golems = level.m_45976_(IronGolem.class, mob.m_20191_().m_82400_(HearingConfig.SHELTER_GOLEM_SEARCH_RANGE.get()));
        for (IronGolem golem : golems) {
            if (!golem.m_6084_()) continue;
            double dist = mobPos.m_82557_(golem.m_20182_());
            // A golem must be strictly nearer than the current best, so a usable home wins a tie
            // against a golem at the same distance.
            if (best == null || dist < best.distSqr) {
                best = new ShelterCandidate(ShelterCandidate.Type.GOLEM, golem.m_20183_(), dist, golem);
            }
        }

        // Guards use the same GOLEM type and search box as golems, so the state 3 tick handles
        // both the same way.
        List<Mob> guards = level.m_6443_(Mob.class, mob.m_20191_().m_82400_(HearingConfig.SHELTER_GOLEM_SEARCH_RANGE.get()), e -> ModLogicUtils.isGuard(e));
        for (Mob guard : guards) {
            if (!guard.m_6084_()) continue;
            double dist = mobPos.m_82557_(guard.m_20182_());
            if (best == null || dist < best.distSqr) {
                best = new ShelterCandidate(ShelterCandidate.Type.GOLEM, guard.m_20183_(), dist, guard);
            }
        }
        return best;
    }

    /**
     * Only villagers that are not guards look for a house or guardian; every other mob uses the
     * random flee search.
     */
    private static boolean isVillagerFactionMob(Mob mob) {
        return mob instanceof Villager && !ModLogicUtils.isGuard(mob);
    }

    /**
     * Chooses where a panicking mob runs and records the choice for the state 3 tick: ShelterType
     * GOLEM, HOUSE, RANDOM or NONE, plus the shelter block in ShelterPosX/Y/Z. Shelter-seeking
     * villagers try findNearestShelter first; everyone else, and villagers with no shelter, try a
     * random spot away from dangerPos (12 out, 6 up or down), then a wall hiding spot. A mob with
     * nowhere to go stops and gets NONE.
     */
    private static void selectAndSetFleeTarget(Mob mob, Vec3 dangerPos) {
        // Cleared first so the state 3 tick does not call this again next tick, even when no
        // target is found; the GOLEM branch of that tick calls this directly when its guardian is
        // lost.
        mob.getPersistentData().m_128379_("ShelterSelectionNeeded", false);
        double fleeSpeed = ModLogicUtils.getFleeSpeed(mob);
        if (isVillagerFactionMob(mob)) {
            ShelterCandidate shelter = findNearestShelter(mob);
            if (shelter != null) {
                // Both GOLEM candidates carry an entity, so this branch takes all golem and guard
                // picks and the else branch takes houses.
                if (shelter.type == ShelterCandidate.Type.GOLEM && shelter.entity != null) {
                    mob.getPersistentData().m_128359_("ShelterType", "GOLEM");
                    mob.getPersistentData().m_128405_("ShelterPosX", shelter.pos.m_123341_());
                    mob.getPersistentData().m_128405_("ShelterPosY", shelter.pos.m_123342_());
                    mob.getPersistentData().m_128405_("ShelterPosZ", shelter.pos.m_123343_());
                    // The entity id lets the state 3 tick look the guardian up each tick and chase
                    // its current position, which may drift away from the stored ShelterPosX/Y/Z.
                    mob.getPersistentData().m_128405_("ShelterEntityId", shelter.entity.m_19879_());
                    // WaitTimer 0 means the mob has not reached the guardian yet; the state 3 tick
                    // sets it to 100 on arrival and counts it down.
                    mob.getPersistentData().m_128405_("WaitTimer", 0);
                    mob.m_21573_().m_26519_(shelter.pos.m_123341_(), shelter.pos.m_123342_(), shelter.pos.m_123343_(), fleeSpeed);
                } else {
                    mob.getPersistentData().m_128359_("ShelterType", "HOUSE");
                    mob.getPersistentData().m_128405_("ShelterPosX", shelter.pos.m_123341_());
                    mob.getPersistentData().m_128405_("ShelterPosY", shelter.pos.m_123342_());
                    mob.getPersistentData().m_128405_("ShelterPosZ", shelter.pos.m_123343_());
                    mob.m_21573_().m_26519_(shelter.pos.m_123341_(), shelter.pos.m_123342_(), shelter.pos.m_123343_(), fleeSpeed);
                }
            } else if (mob instanceof PathfinderMob pathfinder) {
                // Random position away from dangerPos; when none is found, findWallHidingPos is
                // tried, which starts with its own random search, so a second random attempt is
                // made before giving up.
                Vec3 randomFlee = DefaultRandomPos.m_148407_(pathfinder, 12, 6, dangerPos);
                if (randomFlee == null) randomFlee = findWallHidingPos(pathfinder, dangerPos, 12, 6);
                if (randomFlee != null) {
                    mob.getPersistentData().m_128359_("ShelterType", "RANDOM");
                    // The block holding the spot. The state 3 tick measures to this stored block,
                    // but the path goes to the exact double position.
                    mob.getPersistentData().m_128405_("ShelterPosX", (int) Math.floor(randomFlee.f_82479_));
                    mob.getPersistentData().m_128405_("ShelterPosY", (int) Math.floor(randomFlee.f_82480_));
                    mob.getPersistentData().m_128405_("ShelterPosZ", (int) Math.floor(randomFlee.f_82481_));
                    mob.m_21573_().m_26519_(randomFlee.f_82479_, randomFlee.f_82480_, randomFlee.f_82481_, fleeSpeed);
                } else {
                    // Nowhere to run: navigation stops and NONE makes the state 3 tick hold the
                    // mob still until HearTimer runs out.
                    mob.m_21573_().m_26573_();
                    mob.getPersistentData().m_128359_("ShelterType", "NONE");
                }
            } else {
                mob.m_21573_().m_26573_();
                mob.getPersistentData().m_128359_("ShelterType", "NONE");
            }
        } else if (mob instanceof PathfinderMob pathfinder) {
            Vec3 randomFlee = DefaultRandomPos.m_148407_(pathfinder, 12, 6, dangerPos);
            if (randomFlee == null) randomFlee = findWallHidingPos(pathfinder, dangerPos, 12, 6);
            if (randomFlee != null) {
                mob.getPersistentData().m_128359_("ShelterType", "RANDOM");
                mob.getPersistentData().m_128405_("ShelterPosX", (int) Math.floor(randomFlee.f_82479_));
                mob.getPersistentData().m_128405_("ShelterPosY", (int) Math.floor(randomFlee.f_82480_));
                mob.getPersistentData().m_128405_("ShelterPosZ", (int) Math.floor(randomFlee.f_82481_));
                mob.m_21573_().m_26519_(randomFlee.f_82479_, randomFlee.f_82480_, randomFlee.f_82481_, fleeSpeed);
            } else {
                mob.m_21573_().m_26573_();
                mob.getPersistentData().m_128359_("ShelterType", "NONE");
            }
        } else {
            // A mob that is not a PathfinderMob gets no random position search here and stays
            // still.
            mob.m_21573_().m_26573_();
            mob.getPersistentData().m_128359_("ShelterType", "NONE");
        }
    }

    /**
     * Decides only whether a reacting listener plays the alert sound. The two registry ids checked
     * first never qualify, even though their namespace would pass isPillageMob; the next list of
     * ids qualifies outright. After that, illagers, zombies, piglins, witches, pillage mobs and
     * guards qualify, and everything else does not.
     */
    private static boolean isAggressiveHumanoid(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null) {
            String idStr = id.toString();
            if (idStr.equals("it_takes_a_pillage:pillager_wolf") || idStr.equals("it_takes_a_pillage:clay_golem")) {
                return false;
            }
            if (idStr.equals("guardvillagers:guard") || 
                idStr.equals("it_takes_a_pillage:legioner") || 
                idStr.equals("it_takes_a_pillage:archer") || 
                idStr.equals("it_takes_a_pillage:skirmisher") || 
                idStr.equals("it_takes_a_pillage:guard") || 
                idStr.equals("it_takes_a_pillage:heavy") || 
                idStr.equals("it_takes_a_pillage:bastioneer") ||
                idStr.equals("it_takes_a_pillage:pillager_captain")) {
                return true;
            }
        }
        if (entity instanceof AbstractIllager) return true;
        if (entity instanceof Zombie || entity instanceof AbstractPiglin || entity instanceof Witch) return true;
        if (isPillageMob(entity) || ModLogicUtils.isGuard(entity)) return true;
        return false;
    }

    /**
     * Matches any entity type whose registry path contains clay_golem, in any namespace; such
     * golems are grouped with iron golems and guards in isEnemy and hasPath.
     */
    private static boolean isClayGolem(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && id.m_135815_().contains("clay_golem");
    }

    /**
     * Decides from the registry id alone: a namespace containing pillage, or a path containing one
     * of the listed words in any namespace. Clay golems are excluded before those tests. Example:
     * an entity whose path contains archer counts even outside a pillage namespace.
     */
    private static boolean isPillageMob(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return false;
        String namespace = id.m_135827_();
        String path = id.m_135815_();
        if (path.contains("clay_golem")) return false;
        return namespace.contains("pillage") || namespace.equals("it_takes_a_pillage") || 
               path.contains("legioner") || path.contains("skirmisher") || 
               path.contains("archer") || path.contains("cavalry");
    }

    /**
     * Only illagers, guards and pillage mobs can become lazy; non-guard villagers are ruled out
     * first, and every other mob returns false.
     */
    private static boolean canBeLazy(LivingEntity entity) {
        if (entity instanceof Villager && !ModLogicUtils.isGuard(entity)) return false;
        if (entity instanceof AbstractIllager) return true;
        if (ModLogicUtils.isGuard(entity) || isPillageMob(entity)) return true;
        return false;
    }

    /**
     * True when the listener treats the source as a foe: its current target, its last attacker, or
     * one of the fixed pairs below. The relation is one-way, e.g. a wolf treats a skeleton as an
     * enemy, while the skeleton's side is handled by fears.
     */
    private static boolean isEnemy(Mob listener, LivingEntity source) {
        if (listener.m_5448_() == source) return true;
        if (listener.m_21188_() == source) return true;
        // Illager side covers vanilla illagers and any registry id accepted by isPillageMob.
        boolean listenerIsIllager = listener instanceof AbstractIllager || isPillageMob(listener);
        boolean sourceIsIllager = source instanceof AbstractIllager || isPillageMob(source);
        boolean isListenerGuardOrGolem = listener instanceof IronGolem || ModLogicUtils.isGuard(listener) || isClayGolem(listener);
        boolean isSourceGuardOrGolem = source instanceof IronGolem || ModLogicUtils.isGuard(source) || isClayGolem(source);
        boolean listenerIsVillager = listener instanceof Villager && !ModLogicUtils.isGuard(listener);
        boolean sourceIsVillager = source instanceof Villager && !ModLogicUtils.isGuard(source);
        // Pairs checked in order, any match is enough: wolf against skeleton, hostile or illager
        // against player, hostile or illager against guard or golem, guard or golem against
        // hostile or illager, illager or zombie against non-guard villager.
        if (listener instanceof Wolf && source instanceof AbstractSkeleton) return true;
        if ((listener instanceof Enemy || listenerIsIllager) && source instanceof Player) return true;
        if ((listener instanceof Enemy || listenerIsIllager) && isSourceGuardOrGolem) return true;
        if (isListenerGuardOrGolem && (source instanceof Enemy || sourceIsIllager)) return true;
        if ((listenerIsIllager || listener instanceof Zombie) && sourceIsVillager) return true;
        return false;
    }

    /**
     * True when the listener should run from the source instead of approaching. Skeletons fear
     * wolves, creepers fear cats and ocelots, non-guard villagers fear anything hostile or
     * illager-like plus whoever last hurt them, and animals other than wolves fear their last
     * attacker. A source can be both feared and an enemy; createNoise acts on fear first.
     */
    private static boolean fears(Mob listener, LivingEntity source) {
        if (listener instanceof AbstractSkeleton && source instanceof Wolf) return true;
        if (listener instanceof Creeper && (source instanceof Cat || source instanceof Ocelot)) return true;
        if (listener instanceof Villager && !ModLogicUtils.isGuard(listener)) {
            boolean sourceIsIllager = source instanceof AbstractIllager || isPillageMob(source);
            if (source instanceof Enemy || sourceIsIllager) return true;
            if (listener.m_21188_() == source) return true;
        }
        if (listener instanceof Animal && !(listener instanceof Wolf) && listener.m_21188_() == source) return true;
        return false;
    }

    /**
     * Block-only ray from the mob's eyes to the target point, ignoring fluids; only an
     * unobstructed ray counts as sight.
     */
    private static boolean hasLineOfSight(Mob mob, Vec3 target) {
        Vec3 eye = mob.m_146892_();
        HitResult result = mob.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        return result.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Decides whether the listener can reach targetPos. Clear sight to the target counts at once,
     * and so does sight to a feared, live source's eyes. Otherwise a navigation path is built: a
     * full path counts, and a partial one counts when its end can see one block above the target.
     * Villagers, guards and golems get a last chance described below. The follow range may be
     * raised to build long paths.
     */
    private static boolean hasPath(Mob mob, Vec3 targetPos, LivingEntity source, boolean isScary) {
        if (hasLineOfSight(mob, targetPos)) return true;
        if (isScary && source != null && source.m_6084_()) {
            if (hasLineOfSight(mob, source.m_20182_().m_82520_(0, source.m_20192_(), 0))) return true;
        }

        BlockPos pos = BlockPos.m_274446_(targetPos);
        // Target inside a solid block: path to the first free neighbour instead
        if (!mob.m_9236_().m_8055_(pos).m_60812_(mob.m_9236_(), pos).m_83281_()) {
            for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
                if (mob.m_9236_().m_8055_(p).m_60812_(mob.m_9236_(), p).m_83281_()) {
                    pos = p;
                    break;
                }
            }
        }
        // Path length is limited by the follow range. When the target is farther than that range
        // and the range is under 64, the base value is raised to 64 and the first original is
        // saved once, so repeated calls keep the true original. Example: range 16, target 30
        // blocks away gives 900 > 256, so the base becomes 64.
        AttributeInstance followRangeAttr = mob.m_21051_(Attributes.f_22277_);
        // Without the attribute, 32 is only used for the distance test and nothing is raised,
        // because the raise needs the attribute.
        double originalRange = followRangeAttr != null ? followRangeAttr.m_22115_() : 32.0;
        boolean expanded = false;
        if (followRangeAttr != null && mob.m_20238_(targetPos) > originalRange * originalRange) {
            if (originalRange < 64.0) {
                if (!mob.getPersistentData().m_128441_("OriginalFollowRange")) {
                    mob.getPersistentData().m_128347_("OriginalFollowRange", originalRange);
                }
                followRangeAttr.m_22100_(64.0);
                expanded = true;
            }
        }

        boolean foundPath = false;
        // Accuracy 0 asks for a path ending on pos itself; a path with no nodes is treated as no
        // path.
        Path path = mob.m_21573_().m_7864_(pos, 0);
        if (path != null && path.m_77398_() > 0) {

            if (path.m_77403_()) {
                foundPath = true;
            } else {
                // Partial path: accepted when an eye-height ray from the centre of its last node
                // reaches one block above the target, so the mob can at least see the spot from
                // where it stops.
                BlockPos endPos = path.m_77395_().m_77288_();
                Vec3 eyePosAtEnd = new Vec3(endPos.m_123341_() + 0.5, endPos.m_123342_() + mob.m_20192_(), endPos.m_123343_() + 0.5);
                Vec3 targetEye = targetPos.m_82520_(0, 1.0, 0);
                HitResult losCheck = mob.m_9236_().m_45547_(new ClipContext(eyePosAtEnd, targetEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                if (losCheck.m_6662_() == HitResult.Type.MISS) foundPath = true;
            }
        }

        if (!foundPath) {
            // Fallback for villagers, guards and golems within 16 blocks (256 = 16²): if the eye
            // ray toward the target first hits a block in this tag, the target still counts as
            // reachable.
            if ((mob instanceof Villager || ModLogicUtils.isGuard(mob) || mob instanceof IronGolem || isClayGolem(mob))) {
                if (mob.m_20238_(targetPos) <= 256.0) {
                    HitResult result = mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), targetPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                    if (result.m_6662_() == HitResult.Type.BLOCK) {
                        BlockState state = mob.m_9236_().m_8055_(((BlockHitResult) result).m_82425_());
                        if (state.m_204336_(BlockTags.f_13095_)) foundPath = true;
                    }
                }
            }
        }

        // Only a failed check undoes the raise; on success the range stays at 64 until
        // resetHearingState restores OriginalFollowRange.
        if (expanded && !foundPath) {
            if (followRangeAttr != null && mob.getPersistentData().m_128441_("OriginalFollowRange")) {
                followRangeAttr.m_22100_(mob.getPersistentData().m_128459_("OriginalFollowRange"));
                mob.getPersistentData().m_128473_("OriginalFollowRange");
            }
        }
        return foundPath;
    }

    /**
     * Scales hearing range down. Rain removes the rain masking reduction and any fluid in the
     * 5×3×5 box around the listener removes the fluid one, down to a floor of 0.2. Example: with
     * the defaults 0.4 and 0.3, base 20 in rain beside water gives 20 × 0.3 = 6 blocks.
     */
    private static double getEnvironmentalMasking(Mob listener) {
        double multiplier = 1.0;
        Level level = listener.m_9236_();
        if (level.m_46471_()) multiplier -= HearingConfig.MASKING_RAIN_REDUCTION.get();
        BlockPos pos = listener.m_20183_();
        boolean nearFluid = false;
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-2, -1, -2), pos.m_7918_(2, 1, 2))) {
            if (!level.m_6425_(p).m_76178_()) {
                nearFluid = true;
                break;
            }
        }
        if (nearFluid) multiplier -= HearingConfig.MASKING_FLUID_REDUCTION.get();
        return Math.max(0.2, multiplier);
    }

    /**
     * Returns the centre of the remembered home when it is in the same dimension. Otherwise it
     * scans a box the bed search range out and 4 up and down (31×9×31 at the default 15) for a
     * block in this tag. The first hit in iteration order is used, not the nearest one. Returns
     * null when nothing is found.
     */
    private static Vec3 findSafeHousePos(Villager villager) {

        if (villager.m_6274_().m_21874_(MemoryModuleType.f_26359_)) {
            GlobalPos homePos = villager.m_6274_().m_21952_(MemoryModuleType.f_26359_).get();
            if (homePos.m_122640_() == villager.m_9236_().m_46472_()) {
                return Vec3.m_82539_(homePos.m_122646_());
            }
        }

        Level level = villager.m_9236_();
        BlockPos pos = villager.m_20183_();
        int range = HearingConfig.SHELTER_BED_SEARCH_RANGE.get().intValue();
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-range, -4, -range), pos.m_7918_(range, 4, range))) {
            if (level.m_8055_(p).m_204336_(BlockTags.f_13038_)) return Vec3.m_82539_(p);
        }
        return null;
    }

    /**
     * Picks a random spot away from dangerPos, then scans the 7×5×7 box around it for an air block
     * with air above and a solid wall on one horizontal side, returning the bottom centre of the
     * first match in iteration order. With no match it returns the random spot itself, so null
     * comes only from a failed random search.
     */
    private static Vec3 findWallHidingPos(PathfinderMob mob, Vec3 dangerPos, int radius, int height) {
        Vec3 randomPos = DefaultRandomPos.m_148407_(mob, radius, height, dangerPos);
        if (randomPos == null) return null;
        BlockPos basePos = BlockPos.m_274446_(randomPos);
        Level level = mob.m_9236_();
        for (BlockPos p : BlockPos.m_121940_(basePos.m_7918_(-3, -2, -3), basePos.m_7918_(3, 2, 3))) {
            // Air at p and directly above it gives two blocks of headroom to stand in.
            if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()) {
                if (isSolidWall(level, p.m_122012_()) || isSolidWall(level, p.m_122019_()) || 
                    isSolidWall(level, p.m_122029_()) || isSolidWall(level, p.m_122024_())) {
                    return Vec3.m_82539_(p);
                }
            }
        }
        return randomPos; 
    }

    /**
     * A wall is a block that passes the solid render test, except blocks in this tag.
     */
    private static boolean isSolidWall(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60838_(level, pos) && !state.m_204336_(BlockTags.f_13095_);
    }

    /**
     * Sends one particle with no spread, 0.4 above the top of the mob's bounding box, from the
     * server to watching clients; on a client level it does nothing.
     */
    private static void spawnAlertParticle(Mob mob, ParticleOptions particle) {
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(particle, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.4, mob.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Closes every open door in the 3×2×3 box around the villager's feet, at foot and head height;
     * the null entity means no entity is credited with the change.
     */
    private static void closeNearbyDoors(Mob mob) {
        Level level = mob.m_9236_();
        BlockPos mobPos = mob.m_20183_();
        for (BlockPos p : BlockPos.m_121940_(mobPos.m_7918_(-1, 0, -1), mobPos.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof DoorBlock door && state.m_61143_(DoorBlock.f_52727_)) {
                door.m_153165_(null, level, state, p, false);
            }
        }
    }

    /**
     * Returns a mob to idle: HearState 0, the reaction keys cleared, the follow range restored,
     * standing pose and stopped navigation. It also sets a 40-tick deaf cooldown, so createNoise
     * ignores the mob for 2 seconds after every reset, including those caused by combat or a lost
     * source.
     */
    private static void resetHearingState(Mob mob) {

        // The keys below are cleared whatever the manager returns, so HearState reaches 0 even if
        // this transition is refused.
        LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
        mob.getPersistentData().m_128405_("HearState", 0);
        mob.getPersistentData().m_128405_("HearTimer", 0);
        mob.getPersistentData().m_128379_("HasBlindSpot", false);
        mob.getPersistentData().m_128356_("LogicSenseDeafCooldown", mob.m_9236_().m_46467_() + 40L);
        mob.getPersistentData().m_128473_("SoundX"); mob.getPersistentData().m_128473_("SoundY"); mob.getPersistentData().m_128473_("SoundZ");
        mob.getPersistentData().m_128473_("BlindX"); mob.getPersistentData().m_128473_("BlindY"); mob.getPersistentData().m_128473_("BlindZ");
        mob.getPersistentData().m_128473_("FleeX"); mob.getPersistentData().m_128473_("FleeY"); mob.getPersistentData().m_128473_("FleeZ");
        mob.getPersistentData().m_128473_("InvYaw0"); mob.getPersistentData().m_128473_("InvYaw1"); mob.getPersistentData().m_128473_("InvYaw2");
        mob.getPersistentData().m_128473_("HearSourceUUID");
        mob.getPersistentData().m_128473_("ShelterType");
        mob.getPersistentData().m_128473_("ShelterPosX"); mob.getPersistentData().m_128473_("ShelterPosY"); mob.getPersistentData().m_128473_("ShelterPosZ");
        mob.getPersistentData().m_128473_("ShelterEntityId");
        mob.getPersistentData().m_128473_("ShelterSelectionNeeded");
        mob.getPersistentData().m_128473_("WaitTimer");
        // Undoes any follow range raised by hasPath, then removes the saved value so the next
        // raise records a fresh original.
        if (mob.getPersistentData().m_128441_("OriginalFollowRange")) {
            AttributeInstance followRangeAttr = mob.m_21051_(Attributes.f_22277_);
            if (followRangeAttr != null) followRangeAttr.m_22100_(mob.getPersistentData().m_128459_("OriginalFollowRange"));
            mob.getPersistentData().m_128473_("OriginalFollowRange");
        }
        mob.m_20124_(Pose.STANDING);
        mob.m_21573_().m_26573_();
    }

    /**
     * A lazy-capable mob is born lazy with the lazyBornChance setting's chance, rolled on its own
     * random source. BornLazyChecked is saved with the entity, so reloading or rejoining never
     * rolls the flag again.
     */
    @SubscribeEvent
    public static void onMobSpawn(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) {
            // While lazy hearing is off no roll is made and BornLazyChecked stays unset, so such a
            // mob is rolled the first time it joins a level with the setting on.
            if (HearingConfig.ENABLE_LAZY_HEARING.get() && canBeLazy(mob)) {
                if (!mob.getPersistentData().m_128471_("BornLazyChecked")) {
                    mob.getPersistentData().m_128379_("BornLazyChecked", true);
                    mob.getPersistentData().m_128379_("BornLazy", mob.m_217043_().m_188500_() < HearingConfig.LAZY_BORN_CHANCE.get());
                }
            }
        }
    }

    /**
     * Broadcasts a noise at soundPos to mobs near it and starts each listener's reaction. Cheap
     * checks come first: alive, awake, not the source, an enemy or feared relation, not already in
     * a lazy glance, not busy with a visible target, inside the masked radius, registered or
     * illager-like, past the deaf cooldown and 20 ticks since its last reaction. Feared sources
     * start a flee, enemies start an investigation or, for lazy mobs, a glance. isProjectile only
     * feeds the laziness counter.
     */
    public static void createNoise(Level level, Vec3 soundPos, double baseRadius, LivingEntity sourceEntity, boolean isProjectile) {
        if (!HearingConfig.ENABLE_HEARING_SYSTEM.get() || level.m_5776_() || sourceEntity == null || !sourceEntity.m_6084_()) return;

        // Cube search with half-width baseRadius; the spherical test against the masked radius
        // comes later for each listener.
        AABB searchBox = new AABB(soundPos.f_82479_ - baseRadius, soundPos.f_82480_ - baseRadius, soundPos.f_82481_ - baseRadius,
                soundPos.f_82479_ + baseRadius, soundPos.f_82480_ + baseRadius, soundPos.f_82481_ + baseRadius);
        List<Mob> nearbyMobs = level.m_45976_(Mob.class, searchBox);

        for (Mob listener : nearbyMobs) {

            if (!listener.m_6084_()) continue;
            
            if (listener.m_5803_()) continue;
            if (listener == sourceEntity) continue;
            if (sourceEntity != null) {
                if (!isEnemy(listener, sourceEntity) && !fears(listener, sourceEntity)) continue;
            }

            // State 5 mobs are in a lazy glance and ignore further noise until it ends.
            int state = listener.getPersistentData().m_128451_("HearState");
            if (state == 5) continue;

            // Fleeing and hiding mobs still take new noise even with a visible target; every other
            // listener with a live target it can see is already busy and is skipped.
            if (state == 3 || state == 4) {

            } else {

                LivingEntity currentTarget = listener.m_5448_();
                if (currentTarget != null && currentTarget.m_6084_() && listener.m_21574_().m_148306_(currentTarget)) continue;
            }

            // A listener already targeting the source needs no alert.
            if (listener.m_5448_() == sourceEntity) continue;
            
            // Example: base radius 16 with a masking multiplier of 0.5 gives 8 blocks, so a
            // listener 10 blocks away (100 > 64) does not hear it.
            double effectiveRadius = baseRadius * getEnvironmentalMasking(listener);
            if (listener.m_20238_(soundPos) > effectiveRadius * effectiveRadius) continue;

            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(listener.m_6095_());
            if (entityId == null) continue;
            
            // Listeners must appear in LogicSenseLib.HEARING_MOBS by full registry id or be
            // illager-like.
            boolean isRegistered = LogicSenseLib.HEARING_MOBS.contains(entityId.toString());
            boolean isIllagerFamily = listener instanceof AbstractIllager || isPillageMob(listener);
            if (!isRegistered && !isIllagerFamily) continue;

            long deafCooldown = listener.getPersistentData().m_128454_("LogicSenseDeafCooldown");
            if (level.m_46467_() < deafCooldown) continue;

            long lastHeardTime = listener.getPersistentData().m_128454_("LogicSenseLastHeard");
            // At most one reaction every 20 ticks; LogicSenseLastHeard is written when a reaction
            // starts and when a hide is renewed.
            if (level.m_46467_() - lastHeardTime < 20) continue;

            boolean isScary = fears(listener, sourceEntity);
            boolean isThreat = isEnemy(listener, sourceEntity);

            // Non-guard villagers and animals other than wolves cannot start an investigation, so
            // for them only the flee and lazy branches can apply.
            boolean canInvestigate = (!(listener instanceof Villager) || ModLogicUtils.isGuard(listener)) && (!(listener instanceof Animal) || listener instanceof Wolf);

            boolean inRaid = false;
            if (level instanceof ServerLevel sl) {
                // A raid at the listener's block turns off both projectile spam counting and
                // laziness for this noise.
                inRaid = sl.m_8832_(listener.m_20183_()) != null;
            }

            long currentTime = level.m_46467_();
            // Counts projectile impacts heard by lazy-capable listeners in windows of 3600 ticks.
            // Example: impacts at game times 10000, 10100 and 10200 give counts 1, 2 and 3 with
            // the window opened at 10000; one at 14000 is more than 3600 later, so a new window
            // opens and the count becomes 1.
            if (isProjectile && !inRaid && HearingConfig.ENABLE_LAZY_HEARING.get() && canBeLazy(listener)) {
                long spamStart = listener.getPersistentData().m_128454_("ProjSpamStart");
                int spamCount = listener.getPersistentData().m_128451_("HearProjSpamCount");
                if (currentTime - spamStart > 3600L) {
                    spamStart = currentTime; spamCount = 0;
                    listener.getPersistentData().m_128356_("ProjSpamStart", spamStart);
                }
                spamCount++;
                listener.getPersistentData().m_128405_("HearProjSpamCount", spamCount);
                // The projectile that reaches the threshold in one window (by default the 4th) makes
                // the mob lazy for the lazy duration and resets the count, so counting starts over.
                if (spamCount == HearingConfig.LAZY_PROJECTILE_THRESHOLD.get()) {
                    listener.getPersistentData().m_128356_("HearLazyUntil", currentTime + HearingConfig.LAZY_TEMP_DURATION.get());
                    listener.getPersistentData().m_128405_("AttenuationTicks", 1800);
                    listener.getPersistentData().m_128405_("HearProjSpamCount", 0);
                }
            }

            boolean isLazy = false;
            // Laziness never applies during a raid or against a feared source, so a lazy mob still
            // flees; it comes from the spawn roll or an unexpired temporary window.
            if (!inRaid && !isScary && canBeLazy(listener)) {
                boolean bornLazy = listener.getPersistentData().m_128471_("BornLazy");
                boolean tempLazy = currentTime < listener.getPersistentData().m_128454_("HearLazyUntil");
                isLazy = bornLazy || tempLazy;
            }

            // A lazy mob hearing an enemy only turns toward the sound, entering state 5 with 80
            // ticks. Only a mob coming from idle stops, looks and may play the alert; one already
            // in another state just switches.
            if (isLazy && isThreat) {
                if (LogicsenseStateManager.tryTransitionTo(listener, LogicsenseStateManager.BehaviorState.SOUND_INVESTIGATE)) {

                    if (state == 0) {
                        if (isAggressiveHumanoid(listener)) {
                            ModLogicUtils.playAlertSound(listener, true);
                        }
                        listener.m_21573_().m_26573_();
                        listener.m_21563_().m_24950_(soundPos.f_82479_, soundPos.f_82480_ + 1.0, soundPos.f_82481_, 60, 60);
                    }
                    listener.getPersistentData().m_128405_("HearState", 5);
                    listener.getPersistentData().m_128405_("HearTimer", 80);
                    listener.getPersistentData().m_128347_("SoundX", soundPos.f_82479_);
                    listener.getPersistentData().m_128347_("SoundY", soundPos.f_82480_);
                    listener.getPersistentData().m_128347_("SoundZ", soundPos.f_82481_);
                    listener.getPersistentData().m_128356_("LogicSenseLastHeard", currentTime);
                }
                // Lazy enemies never reach the path checks below, even when the manager refuses
                // the change.
                continue;
            }

            // Reachability: when hasPath fails, a vantage point that can see the sound replaces
            // the target, and a listener with neither is skipped. Every listener that gets past
            // this block ends with canReach true.
            boolean canReach = hasPath(listener, soundPos, sourceEntity, isScary);
            Vec3 targetMovePos = soundPos;
            if (!canReach) {
                if (!hasLineOfSight(listener, soundPos)) {
                    Vec3 vantagePoint = findVantagePoint(listener, soundPos);
                    if (vantagePoint != null) {
                        targetMovePos = vantagePoint;
                        canReach = true;
                    } else continue; 
                } else canReach = true;
            }

            // Fear wins over enmity. A hiding mob renews its hide to 200 ticks and switches to the
            // new source, a fleeing mob resets its flee time to 140 ticks and keeps its current
            // flee target, and any other mob starts fleeing.
            if (isScary) {

                if (state == 4) {
                    listener.getPersistentData().m_128405_("HearTimer", 200);
                    listener.getPersistentData().m_128356_("LogicSenseLastHeard", level.m_46467_());
                    listener.getPersistentData().m_128362_("HearSourceUUID", sourceEntity.m_20148_());
                } else if (state == 3) {

                    listener.getPersistentData().m_128405_("HearTimer", 140);
                } else {
                    if (LogicsenseStateManager.tryTransitionTo(listener, LogicsenseStateManager.BehaviorState.PANIC_FLEE)) {
                        listener.getPersistentData().m_128356_("LogicSenseLastHeard", level.m_46467_());
                        listener.getPersistentData().m_128405_("HearState", 3);
                        listener.getPersistentData().m_128405_("HearTimer", 140);
                        listener.getPersistentData().m_128362_("HearSourceUUID", sourceEntity.m_20148_());
                        // The shelter is chosen on the next tick, not here, away from the sound.
                        listener.getPersistentData().m_128347_("SoundX", soundPos.f_82479_);
                        listener.getPersistentData().m_128347_("SoundY", soundPos.f_82480_);
                        listener.getPersistentData().m_128347_("SoundZ", soundPos.f_82481_);
                        listener.getPersistentData().m_128379_("ShelterSelectionNeeded", true);
                        spawnAlertParticle(listener, ParticleTypes.f_123792_);
                    }
                }
                continue;
            }

            // Mobs hiding in state 4 do not switch to investigating.
            if (isThreat && canInvestigate) {

                if (state == 4) continue;

                if (LogicsenseStateManager.tryTransitionTo(listener, LogicsenseStateManager.BehaviorState.SOUND_INVESTIGATE)) {
                    listener.getPersistentData().m_128356_("LogicSenseLastHeard", level.m_46467_());
                    listener.getPersistentData().m_128405_("HearState", 1);
                    listener.getPersistentData().m_128405_("HearTimer", canReach ? 200 : 80);
                    listener.getPersistentData().m_128347_("SoundX", targetMovePos.f_82479_);
                    listener.getPersistentData().m_128347_("SoundY", targetMovePos.f_82480_);
                    listener.getPersistentData().m_128347_("SoundZ", targetMovePos.f_82481_);
                    listener.getPersistentData().m_128362_("HearSourceUUID", sourceEntity.m_20148_());
                    // The state 1 tick reads back CanReachSound and the stored sound or vantage
                    // point.
                    listener.getPersistentData().m_128379_("CanReachSound", canReach);
                    
                    long nextReactionTime = listener.getPersistentData().m_128454_("NextSoundReactionTime");
                    // From idle, and at most once per 400 ticks, the mob freezes for 20 ticks
                    // looking at the sound before walking; otherwise it heads for the target at
                    // once.
                    if (state == 0 && currentTime >= nextReactionTime) {
                        if (isAggressiveHumanoid(listener)) {
                            ModLogicUtils.playAlertSound(listener, true);
                        }
                        listener.getPersistentData().m_128405_("SoundReactionTimer", 20);
                        listener.m_21573_().m_26573_();
                        listener.m_21563_().m_24950_(soundPos.f_82479_, soundPos.f_82480_ + 1.0, soundPos.f_82481_, 50, 50);
                    } else {
                        if (canReach) listener.m_21573_().m_26519_(targetMovePos.f_82479_, targetMovePos.f_82480_, targetMovePos.f_82481_, 1.0);
                        else listener.m_21573_().m_26573_();
                        listener.m_21563_().m_24950_(soundPos.f_82479_, soundPos.f_82480_ + 1.0, soundPos.f_82481_, 30, 30);
                    }
                    listener.getPersistentData().m_128356_("NextSoundReactionTime", currentTime + 400L);
                    spawnAlertParticle(listener, ParticleTypes.f_123792_);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !entity.m_6084_()) return;

        if (entity instanceof Mob mob) {

            // Combat means a live target, or failing that a live last attacker, that the mob's
            // sensing can see.
            boolean isEngagedInCombat = false;
            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_() && mob.m_21574_().m_148306_(target)) {
                isEngagedInCombat = true;
            } else {
                LivingEntity attacker = mob.m_21188_();
                if (attacker != null && attacker.m_6084_() && mob.m_21574_().m_148306_(attacker)) {
                    isEngagedInCombat = true;
                }
            }

            if (isEngagedInCombat) {
                int currentState = mob.getPersistentData().m_128451_("HearState");
                if (currentState != 0) {
                    if (currentState == 4) mob.m_20124_(Pose.STANDING);
                    // resetHearingState does not remove SoundReactionTimer or CanReachSound, so
                    // they are dropped here together with HasBlindSpot.
                    mob.getPersistentData().m_128473_("SoundReactionTimer");
                    mob.getPersistentData().m_128473_("HasBlindSpot");
                    mob.getPersistentData().m_128473_("CanReachSound");
                    resetHearingState(mob);
                }
            } else {
                String activeBehavior = mob.getPersistentData().m_128461_("ActiveBehavior");
                int state = mob.getPersistentData().m_128451_("HearState");

                boolean isValidState = ("SOUND_INVESTIGATE".equals(activeBehavior) && (state == 1 || state == 2 || state == 5)) ||
                                        ("PANIC_FLEE".equals(activeBehavior) && (state == 3 || state == 4));

                // Idle mobs and states whose ActiveBehavior does not pair with them are left
                // untouched; their keys stay as they are.
                if (state == 0 || !isValidState) {

                } else {
                    int timer = mob.getPersistentData().m_128451_("HearTimer");
                    
                    // Sources are tracked by UUID in this server level; a missing or dead source
                    // ends the reaction.
                    if (mob.getPersistentData().m_128403_("HearSourceUUID")) {
                        UUID sourceId = mob.getPersistentData().m_128342_("HearSourceUUID");
                        Entity source = ((ServerLevel) mob.m_9236_()).m_8791_(sourceId);
                        
                        if (source == null || !source.m_6084_()) {
                            if (state == 4) mob.m_20124_(Pose.STANDING);
                            mob.getPersistentData().m_128473_("SoundReactionTimer");
                            mob.getPersistentData().m_128473_("HasBlindSpot");
                            mob.getPersistentData().m_128473_("CanReachSound");
                            resetHearingState(mob);
                            return;
                        }
                        // Villagers calm down when a mob source is not targeting them, unless it
                        // is a zombie or its type is in this tag.
                        if (mob instanceof Villager && source instanceof Mob sourceMob) {
                            if (sourceMob.m_5448_() != mob && !(source instanceof Zombie) && !source.m_6095_().m_204039_(EntityTypeTags.f_13121_)) {
                                resetHearingState(mob);
                                return;
                            }
                        }
                    }

                    if (state == 1) {
                        double sx = mob.getPersistentData().m_128459_("SoundX");
                        double sy = mob.getPersistentData().m_128459_("SoundY");
                        double sz = mob.getPersistentData().m_128459_("SoundZ");
                        Vec3 soundPos = new Vec3(sx, sy, sz);
                        boolean canReach = mob.getPersistentData().m_128471_("CanReachSound");
                        
                        // Reaction pause from createNoise: the mob holds still and watches the
                        // sound while the counter falls, then the key is removed and the path
                        // starts. Each tick with the key returns early, so HearTimer does not run
                        // during the pause. Example: a counter of 20 freezes the mob for 20 ticks
                        // and moves it on the 21st.
                        if (mob.getPersistentData().m_128441_("SoundReactionTimer")) {
                            int reactionTimer = mob.getPersistentData().m_128451_("SoundReactionTimer");
                            if (reactionTimer > 0) {
                                mob.m_21573_().m_26573_();
                                mob.m_21563_().m_24950_(sx, sy + 1.0, sz, 50, 50);
                                mob.getPersistentData().m_128405_("SoundReactionTimer", reactionTimer - 1);
                            } else {
                                mob.getPersistentData().m_128473_("SoundReactionTimer");
                                if (canReach) mob.m_21573_().m_26519_(sx, sy, sz, 1.0);
                            }
                            return;
                        }
                        
                        // Without reach the mob only stares. The timeout uses the value read
                        // before the decrement, so a timer of 80 resets on the 81st tick.
                        if (!canReach) {
                            mob.getPersistentData().m_128405_("HearTimer", timer - 1);
                            mob.m_21563_().m_24950_(sx, sy + 1.0, sz, 30, 30);
                            if (timer <= 0) resetHearingState(mob);
                            return; 
                        }

                        double distSqr = mob.m_20238_(soundPos);
                        boolean arrivedOrTimedOut = false;

                        // The arrival ray is cast only every 10 ticks; arrival means within 3
                        // blocks (9 = 3²) with clear sight to the spot. The timeout is checked
                        // every tick.
                        if (mob.f_19797_ % 10 == 0) {
                            HitResult result = mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), soundPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                            boolean hasLineOfSight = (result.m_6662_() == HitResult.Type.MISS);
                            if ((distSqr <= 9.0 && hasLineOfSight) || timer <= 0) arrivedOrTimedOut = true;
                        } else if (timer <= 0) {
                            arrivedOrTimedOut = true;
                        }

                        // Arrived or timed out: rays 3 blocks long, 0.5 above the feet, are cast
                        // in 45° steps from the head yaw. The first to hit a block gives a
                        // candidate 2 blocks beyond the hit point at foot height, kept when
                        // hasPath accepts it. Then three look yaws are stored and state 2 gets 240
                        // ticks.
                        if (arrivedOrTimedOut) {
                            mob.m_21573_().m_26573_();
                            float currentYaw = mob.f_20885_;
                            Vec3 checkHidePos = null;
                            
                            for (int i = 0; i < 8; i++) {
                                float angle = currentYaw + (i * 45);
                                float rad = (float) Math.toRadians(angle);
                                // Yaw to direction: 0° faces +Z and 90° faces −X.
                                Vec3 checkDir = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
                                Vec3 startCast = mob.m_20182_().m_82520_(0, 0.5, 0);
                                Vec3 endCast = startCast.m_82549_(checkDir.m_82490_(3.0));
                                HitResult hit = mob.m_9236_().m_45547_(new ClipContext(startCast, endCast, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                                if (hit.m_6662_() == HitResult.Type.BLOCK) {
                                    Vec3 candidate = hit.m_82450_().m_82549_(checkDir.m_82490_(2.0));
                                    candidate = new Vec3(candidate.f_82479_, mob.m_20186_(), candidate.f_82481_);
                                    // The mob itself is passed as source with isScary false, so
                                    // only sight or a real path makes the candidate count.
                                    if (hasPath(mob, candidate, mob, false)) { checkHidePos = candidate; break; }
                                }
                            }
                            if (checkHidePos != null) {
                                mob.getPersistentData().m_128379_("HasBlindSpot", true);
                                mob.getPersistentData().m_128347_("BlindX", checkHidePos.f_82479_);
                                mob.getPersistentData().m_128347_("BlindY", checkHidePos.f_82480_);
                                mob.getPersistentData().m_128347_("BlindZ", checkHidePos.f_82481_);
                            } else {
                                mob.getPersistentData().m_128379_("HasBlindSpot", false);
                            }
                            float[] yaws = new float[3];
                            // Example: head yaw 30 stores 30, 150 and 270.
                            for (int k = 0; k < 3; k++) yaws[k] = currentYaw + (k * 120.0F);
                            mob.getPersistentData().m_128350_("InvYaw0", yaws[0]);
                            mob.getPersistentData().m_128350_("InvYaw1", yaws[1]);
                            mob.getPersistentData().m_128350_("InvYaw2", yaws[2]);
                            mob.getPersistentData().m_128405_("HearState", 2);
                            mob.getPersistentData().m_128405_("HearTimer", 240);
                        } else if (mob.m_21573_().m_26571_()) {
                            resetHearingState(mob);
                        } else {
                            mob.getPersistentData().m_128405_("HearTimer", timer - 1);
                            mob.m_21563_().m_24950_(sx, sy + 1.0, sz, 30, 30);
                            if (mob.f_19797_ % 20 == 0) {
                                if (!mob.m_21573_().m_26572_()) mob.m_21573_().m_26519_(sx, sy, sz, 1.0);
                            }
                        }
                    } 

                    else if (state == 2) {
                        // Search: 240 ticks split into three 80-tick phases, one per stored yaw. A
                        // pending blind spot is visited first; coming within about 1.4 blocks (2
                        // in squared distance) or navigation finishing clears it and rebases the
                        // yaws on the current head yaw.
                        int newTimer = timer - 1;
                        mob.getPersistentData().m_128405_("HearTimer", newTimer);
                        if (newTimer <= 0) { resetHearingState(mob); return; }
                        
                        boolean hasBlindSpot = mob.getPersistentData().m_128471_("HasBlindSpot");
                        if (hasBlindSpot) {
                            double bx = mob.getPersistentData().m_128459_("BlindX");
                            double by = mob.getPersistentData().m_128459_("BlindY");
                            double bz = mob.getPersistentData().m_128459_("BlindZ");
                            if (mob.m_20275_(bx, by, bz) > 2.0 && !mob.m_21573_().m_26571_()) {
                                // The move order is refreshed every 10 ticks at 0.85 speed while
                                // the mob looks at eye height above the spot.
                                if (mob.f_19797_ % 10 == 0) mob.m_21573_().m_26519_(bx, by, bz, 0.85);
                                mob.m_21563_().m_24950_(bx, by + mob.m_20192_(), bz, 30, 30);
                            } else {
                                mob.m_21573_().m_26573_();
                                mob.getPersistentData().m_128379_("HasBlindSpot", false); 
                                float newYaw = mob.f_20885_;
                                float[] yaws = new float[3];
                                for (int k = 0; k < 3; k++) yaws[k] = newYaw + (k * 120.0F);
                                mob.getPersistentData().m_128350_("InvYaw0", yaws[0]);
                                mob.getPersistentData().m_128350_("InvYaw1", yaws[1]);
                                mob.getPersistentData().m_128350_("InvYaw2", yaws[2]);
                            }
                        } else {
                            mob.m_21573_().m_26573_();
                            float baseYaw;
                            // Example: newTimer 200 uses InvYaw0, 120 uses InvYaw1 and 50 uses
                            // InvYaw2.
                            if (newTimer > 160) baseYaw = mob.getPersistentData().m_128457_("InvYaw0");
                            else if (newTimer > 80) baseYaw = mob.getPersistentData().m_128457_("InvYaw1");
                            else baseYaw = mob.getPersistentData().m_128457_("InvYaw2");
                            
                            // Within a phase the mob looks along the base yaw, then 50° one way,
                            // then 50° the other, at a point 6 blocks out at eye level. Example:
                            // newTimer 150 gives phase 70, the base yaw; 100 gives 20, the base
                            // plus 50°.
                            int phaseTimer = newTimer % 80;
                            float targetYaw;
                            if (phaseTimer > 60) targetYaw = baseYaw; 
                            else if (phaseTimer > 30) targetYaw = baseYaw - 50.0F; 
                            else targetYaw = baseYaw + 50.0F; 
                            double rad = Math.toRadians(targetYaw);
                            double lx = mob.m_20185_() - Math.sin(rad) * 6.0;
                            double lz = mob.m_20189_() + Math.cos(rad) * 6.0;
                            mob.m_21563_().m_24950_(lx, mob.m_20188_(), lz, 15, 15);
                        }
                    }

                    else if (state == 3) {

                        // The shelter is picked here when createNoise asked for one, running away
                        // from the stored sound position.
                        if (mob.getPersistentData().m_128471_("ShelterSelectionNeeded")) {
                            double sx = mob.getPersistentData().m_128459_("SoundX");
                            double sy = mob.getPersistentData().m_128459_("SoundY");
                            double sz = mob.getPersistentData().m_128459_("SoundZ");
                            selectAndSetFleeTarget(mob, new Vec3(sx, sy, sz));
                        }

                        String shelterType = mob.getPersistentData().m_128461_("ShelterType");
                        double fleeSpeed = ModLogicUtils.getFleeSpeed(mob);

                        // GOLEM: follow the guardian's live position, and within 2 blocks (4 = 2²)
                        // stop and start a 100-tick wait. When the guardian is gone a new target
                        // is chosen, away from the source's position when a source UUID is stored,
                        // else from the mob's own position.
                        if ("GOLEM".equals(shelterType)) {
                            int id = mob.getPersistentData().m_128451_("ShelterEntityId");
                            LivingEntity guardian = (LivingEntity) mob.m_9236_().m_6815_(id);
                            
                            if (guardian != null && guardian.m_6084_()) {
                                BlockPos targetPos = guardian.m_20183_();
                                double dist = mob.m_20238_(Vec3.m_82512_(targetPos));
                                if (dist > 4.0) {
                                    if (!mob.m_21573_().m_26572_()) {
                                        mob.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), fleeSpeed);
                                    }
                                } else {

                                    mob.m_21573_().m_26573_();
                                    int wait = mob.getPersistentData().m_128451_("WaitTimer");
                                    // Set only when zero, so standing near the guardian does not
                                    // restart the countdown.
                                    if (wait == 0) mob.getPersistentData().m_128405_("WaitTimer", 100); 
                                }
                            } else {

                                Vec3 danger = mob.getPersistentData().m_128403_("HearSourceUUID") ? 
                                    ((ServerLevel)mob.m_9236_()).m_8791_(mob.getPersistentData().m_128342_("HearSourceUUID")).m_20182_() : mob.m_20182_();
                                selectAndSetFleeTarget(mob, danger);
                            }
                        } 

                        else if ("HOUSE".equals(shelterType)) {
                            int hx = mob.getPersistentData().m_128451_("ShelterPosX");
                            int hy = mob.getPersistentData().m_128451_("ShelterPosY");
                            int hz = mob.getPersistentData().m_128451_("ShelterPosZ");
                            BlockPos house = new BlockPos(hx, hy, hz);
                            
                            double dist = mob.m_20238_(Vec3.m_82512_(house));
                            // HOUSE: arrival means within about 1.7 blocks of the block centre (3
                            // in squared distance); the villager shuts nearby doors and hides in
                            // state 4 for 200 ticks. ShelterType is removed because state 4 does
                            // not use it.
                            if (dist > 3.0) {
                                if (!mob.m_21573_().m_26572_()) {
                                    mob.m_21573_().m_26519_(house.m_123341_(), house.m_123342_(), house.m_123343_(), fleeSpeed);
                                }
                            } else {

                                mob.m_21573_().m_26573_();
                                if (mob instanceof Villager) closeNearbyDoors(mob);

                                mob.getPersistentData().m_128405_("HearState", 4);
                                mob.getPersistentData().m_128405_("HearTimer", 200);
                                mob.getPersistentData().m_128473_("ShelterType"); 
                            }
                        }
                        else if ("RANDOM".equals(shelterType)) {
                            int rx = mob.getPersistentData().m_128451_("ShelterPosX");
                            int ry = mob.getPersistentData().m_128451_("ShelterPosY");
                            int rz = mob.getPersistentData().m_128451_("ShelterPosZ");
                            BlockPos randPos = new BlockPos(rx, ry, rz);
                            
                            double dist = mob.m_20238_(Vec3.m_82512_(randPos));
                            // RANDOM uses the same 2-block arrival rule as GOLEM, measured to the
                            // centre of the stored block, then hides.
                            if (dist > 4.0) {
                                if (!mob.m_21573_().m_26572_()) {
                                    mob.m_21573_().m_26519_(randPos.m_123341_(), randPos.m_123342_(), randPos.m_123343_(), fleeSpeed);
                                }
                            } else {

                                mob.m_21573_().m_26573_();
                                mob.getPersistentData().m_128405_("HearState", 4);
                                mob.getPersistentData().m_128405_("HearTimer", 200);
                                mob.getPersistentData().m_128473_("ShelterType");
                            }
                        } else {

                            // NONE or a missing type: stand still until HearTimer runs out.
                            mob.m_21573_().m_26573_();
                        }

                        // HearTimer counts down after the branch above, so a hide entered this
                        // tick starts at 199. When it reaches 0 the flee ends even if the shelter
                        // was never reached.
                        int timerDown = mob.getPersistentData().m_128451_("HearTimer");
                        if (timerDown > 0) {
                            mob.getPersistentData().m_128405_("HearTimer", timerDown - 1);
                        } else {
                            resetHearingState(mob);
                        }

                        // The guardian wait runs alongside HearTimer: 100 ticks after reaching the
                        // guardian the reaction ends, unless HearTimer ran out first.
                        if ("GOLEM".equals(shelterType)) {
                            int wait = mob.getPersistentData().m_128451_("WaitTimer");
                            if (wait > 0) {
                                wait--;
                                mob.getPersistentData().m_128405_("WaitTimer", wait);
                                mob.m_21573_().m_26573_();
                                if (wait == 0) {
                                    resetHearingState(mob);
                                    return;
                                }
                            }
                        }
                    }

                    else if (state == 4) {
                        // Hide: crouch in place and watch the source until the timer ends. Every
                        // 20 ticks it checks whether cover is broken: a live last attacker, or an
                        // enemy or feared entity within 16 blocks with a clear ray from its eyes
                        // to the mob's eyes.
                        int newTimer = timer - 1;
                        mob.getPersistentData().m_128405_("HearTimer", newTimer);
                        
                        mob.m_21573_().m_26573_();
                        mob.m_20124_(Pose.CROUCHING);

                        if (mob.getPersistentData().m_128403_("HearSourceUUID")) {
                            UUID sourceId = mob.getPersistentData().m_128342_("HearSourceUUID");
                            Entity source = ((ServerLevel) mob.m_9236_()).m_8791_(sourceId);
                            if (source != null && source.m_6084_()) {
                                mob.m_21563_().m_24950_(source.m_20185_(), source.m_20188_(), source.m_20189_(), 30, 30);
                            } else {
                                double sx = mob.getPersistentData().m_128459_("SoundX");
                                double sy = mob.getPersistentData().m_128459_("SoundY");
                                double sz = mob.getPersistentData().m_128459_("SoundZ");
                                mob.m_21563_().m_24950_(sx, sy + 1.0, sz, 30, 30);
                            }
                        }

                        boolean breakCover = false;
                        LivingEntity spottedBy = null;

                        if (mob.f_19797_ % 20 == 0) {
                            LivingEntity recentAttacker = mob.m_21188_();
                            if (recentAttacker != null && recentAttacker.m_6084_()) {
                                breakCover = true;
                                spottedBy = recentAttacker;
                            } else {
                                List<LivingEntity> nearbyThreats = mob.m_9236_().m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(16.0));
                                for (LivingEntity threat : nearbyThreats) {
                                    if (threat == mob || !threat.m_6084_()) continue;
                                    if (isEnemy(mob, threat) || fears(mob, threat)) {
                                        HitResult result = mob.m_9236_().m_45547_(new ClipContext(
                                            threat.m_146892_(), mob.m_146892_(), 
                                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, threat));
                                        
                                        if (result.m_6662_() == HitResult.Type.MISS) {
                                            breakCover = true;
                                            spottedBy = threat;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The result is cached in BreakCover and SpottedById for the 19 ticks
                            // between checks.
                            mob.getPersistentData().m_128379_("BreakCover", breakCover);
                            if (spottedBy != null) mob.getPersistentData().m_128405_("SpottedById", spottedBy.m_19879_());
                        } else {

                            // SpottedById is not cleared when nobody is seen, but it is only read
                            // while BreakCover is true.
                            breakCover = mob.getPersistentData().m_128471_("BreakCover");
                            if (breakCover && mob.getPersistentData().m_128441_("SpottedById")) {
                                spottedBy = (LivingEntity) mob.m_9236_().m_6815_(mob.getPersistentData().m_128451_("SpottedById"));
                            }
                        }

                        // Broken cover: stand up and flee again as RANDOM with 140 ticks, toward
                        // the home or, when there is none or it is within 2 blocks, a wall hiding
                        // spot away from whoever spotted the mob. With no escape the reaction
                        // ends. Mobs that are not PathfinderMobs ignore broken cover.
                        if (breakCover && mob instanceof PathfinderMob pathfinder) {
                            mob.m_20124_(Pose.STANDING);
                            double fleeSpeed = ModLogicUtils.getFleeSpeed(mob);
                            Vec3 escapePos = null;

                            if (mob instanceof Villager villager && !ModLogicUtils.isGuard(mob)) {
                                escapePos = findSafeHousePos(villager);
                            }

                            // A home closer than 2 blocks (4 = 2²) is no escape, but it is kept
                            // when nobody spotted the mob, because the wall search needs a
                            // position to run from.
                            if (escapePos == null || mob.m_20238_(escapePos) < 4.0) {
                                if (spottedBy != null) {
                                    escapePos = findWallHidingPos(pathfinder, spottedBy.m_20182_(), 12, 6);
                                }
                            }
                            if (escapePos != null) {

                                mob.getPersistentData().m_128405_("HearState", 3);
                                mob.getPersistentData().m_128405_("HearTimer", 140);
                                mob.getPersistentData().m_128359_("ShelterType", "RANDOM");
                                mob.getPersistentData().m_128405_("ShelterPosX", (int) Math.floor(escapePos.f_82479_));
                                mob.getPersistentData().m_128405_("ShelterPosY", (int) Math.floor(escapePos.f_82480_));
                                mob.getPersistentData().m_128405_("ShelterPosZ", (int) Math.floor(escapePos.f_82481_));
                                if (spottedBy != null) mob.getPersistentData().m_128362_("HearSourceUUID", spottedBy.m_20148_());
                                pathfinder.m_21573_().m_26519_(escapePos.f_82479_, escapePos.f_82480_, escapePos.f_82481_, fleeSpeed);
                                spawnAlertParticle(mob, ParticleTypes.f_123792_);
                            } else {
                                mob.m_20124_(Pose.STANDING);
                                resetHearingState(mob);
                            }
                            return; 
                        }

                        if (newTimer <= 0) {
                            mob.m_20124_(Pose.STANDING);
                            resetHearingState(mob);
                        }
                    }
                    
                    else if (state == 5) {
                        // Lazy glance over 80 ticks: for the first 59 the mob stands and watches
                        // the sound, for the last 20 it is free, then the state resets.
                        int newTimer = timer - 1;
                        mob.getPersistentData().m_128405_("HearTimer", newTimer);
                        if (newTimer <= 0) { resetHearingState(mob); return; }
                        if (newTimer > 20) {
                            double sx = mob.getPersistentData().m_128459_("SoundX");
                            double sy = mob.getPersistentData().m_128459_("SoundY");
                            double sz = mob.getPersistentData().m_128459_("SoundZ");
                            mob.m_21573_().m_26573_(); 
                            mob.m_21563_().m_24950_(sx, sy + 0.5, sz, 10, 10);
                        }
                    }
                }
            }

            // Every 10 ticks, a mob passing this navigation check makes its own noise: the footstep
            // radius, or 12 blocks in water. Listeners react to it only if they treat the mob as an
            // enemy or fear it.
            if (HearingConfig.ENABLE_FOOTSTEP_HEARING.get() && mob.f_19797_ % 10 == 0) {
                if (!mob.m_5803_()) {
                    if (mob.m_21573_().m_26572_()) { 
                        // Crouching mobs, such as those hiding in state 4, make no footsteps.
                        if (!mob.m_6047_()) {
                            double radius = HearingConfig.FOOTSTEP_RADIUS.get();
                            if (mob.m_20069_()) radius = 12.0; 
                            createNoise(mob.m_9236_(), mob.m_20182_(), radius, mob, false);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player player = event.player;

        if (player.f_19797_ % 5 == 0) {
            if (player.m_5833_() || player.m_7500_() || !HearingConfig.ENABLE_PLAYER_RUN_HEARING.get()) return;
            Vec3 delta = player.m_20184_();
            // Only horizontal motion counts, so sinking or rising straight up in water is silent.
            double horizontalSpeedSqr = delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_;

            if (player.m_20069_()) {
                // Horizontal speed squared above 0.005 means about 0.07 blocks per tick. Sprint
                // swimming and other swimming each have their own radius.
                if (horizontalSpeedSqr > 0.005) {
                    double waterRadius = player.m_20142_() ? HearingConfig.SWIMMING_SPRINT_RADIUS.get() : HearingConfig.SWIMMING_NORMAL_RADIUS.get();
                    createNoise(player.m_9236_(), player.m_20182_(), waterRadius, player, false);
                }
            } else if (player.m_20142_() && player.m_20096_()) {

                // The block half a block below the feet is the one the player is standing on.
                BlockPos blockUnder = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.5, player.m_20189_());
                BlockState stateUnder = player.m_9236_().m_8055_(blockUnder);
                if (!stateUnder.m_204336_(BlockTags.f_13089_) && !SilentSprintHandler.isSprintingSilently(player)) {
                    createNoise(player.m_9236_(), player.m_20182_(), HearingConfig.SPRINTING_RADIUS.get(), player, false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_() || event.getPlayer() == null) return;
        Player player = event.getPlayer();

        if (player.m_6047_() || !HearingConfig.ENABLE_PLAYER_BLOCK_BREAK_HEARING.get()) return;
        BlockState brokenState = event.getState();

        if (brokenState.m_204336_(BlockTags.f_13089_)) return;
        createNoise(player.m_9236_(), Vec3.m_82512_(event.getPos()), HearingConfig.BLOCK_BREAK_RADIUS.get(), player, false);
    }

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        Player player = event.getEntity();

        if (player == null || player.m_6047_() || !HearingConfig.ENABLE_PLAYER_BLOCK_INTERACT_HEARING.get()) return;
        BlockState clickedState = event.getLevel().m_8055_(event.getPos());
        Block block = clickedState.m_60734_();

        // Any block with a block entity counts, so containers need no entry in the list.
        boolean isInteractive = clickedState.m_155947_() || 
                block instanceof DoorBlock || block instanceof TrapDoorBlock ||
                block instanceof ButtonBlock || block instanceof LeverBlock ||
                block instanceof FenceGateBlock || block instanceof NoteBlock ||
                block instanceof JukeboxBlock || block instanceof BellBlock ||
                block instanceof RepeaterBlock || block instanceof ComparatorBlock ||
                block instanceof DaylightDetectorBlock || block instanceof BedBlock ||
                block instanceof ComposterBlock || block instanceof AbstractCauldronBlock ||
                block instanceof SweetBerryBushBlock || block instanceof RespawnAnchorBlock ||
                block instanceof CampfireBlock || block instanceof DragonEggBlock;

        // The same tag that muffles footsteps muffles interaction. Radius from the block centre.
        if (isInteractive && !clickedState.m_204336_(BlockTags.f_13089_)) {
            createNoise(player.m_9236_(), Vec3.m_82512_(event.getPos()), HearingConfig.BLOCK_INTERACT_RADIUS.get(), player, false);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getEntity() == null || event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof Projectile projectile) {
            if (projectile.m_19749_() instanceof LivingEntity owner) {
                createNoise(projectile.m_9236_(), projectile.m_20182_(), HearingConfig.PROJECTILE_RADIUS.get(), owner, true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !HearingConfig.ENABLE_FALL_HEARING.get()) return;
        float fallDistance = event.getDistance();
        if (fallDistance > 3.0F) {

            BlockPos landPos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.1, entity.m_20189_());
            BlockState landState = entity.m_9236_().m_8055_(landPos);

            if (landState.m_204336_(BlockTags.f_13089_)) return;
            // Radius grows with the fall and is capped. Example with the defaults: a 10-block fall
            // gives 15 + 7 = 22, and the cap of 32 is reached at about 24.3 blocks.
            double baseRadius = HearingConfig.FALL_BASE_RADIUS.get() + (fallDistance * HearingConfig.FALL_RADIUS_MULTIPLIER.get());
            double finalRadius = Math.min(baseRadius, HearingConfig.FALL_RADIUS_MAX_CAP.get());
            createNoise(entity.m_9236_(), entity.m_20182_(), finalRadius, entity, false);
            if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123777_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2, 0.1, 0.0, 0.1, 0.02);
            }
        }
    }

    /**
     * Searches for a standing spot from which the sound can be seen: rings at 3, 6, 9 and 12
     * blocks, and within each ring angles fanning out from straight toward the sound to ±90°. The
     * first spot with a floor, clear eye sight to the sound and a hasPath result wins, so nearer
     * and more direct spots come first. Returns null when none qualifies.
     */
    private static Vec3 findVantagePoint(Mob mob, Vec3 soundPos) {
        Vec3 mobPos = mob.m_20182_();
        // The direction is normalised in 3D but only x and z are used, so a sound well above or
        // below shortens each step. Example: a sound 45° up gives steps about 0.71 of the ring
        // distance.
        Vec3 dirToSound = soundPos.m_82546_(mobPos).m_82541_();
        Level level = mob.m_9236_();
        int[] angles = {0, -25, 25, -50, 50, -75, 75, -90, 90};
        int[] distances = {3, 6, 9, 12};
        for (int dist : distances) {
            for (int angle : angles) {
                double rad = Math.toRadians(angle);
                // Rotates the horizontal direction about the vertical axis by angle.
                double nx = dirToSound.f_82479_ * Math.cos(rad) - dirToSound.f_82481_ * Math.sin(rad);
                double nz = dirToSound.f_82479_ * Math.sin(rad) + dirToSound.f_82481_ * Math.cos(rad);
                double targetX = mobPos.f_82479_ + (nx * dist);
                double targetZ = mobPos.f_82481_ + (nz * dist);
                double targetY = mobPos.f_82480_;
                BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(targetX, targetY, targetZ);
                boolean validPosition = false;
                // Scans from 2 above to 2 below the mob's height for the first air block with a
                // non-air block under it; that block's Y becomes the spot's height.
                for (int yOffset = 2; yOffset >= -2; yOffset--) {
                    mutablePos.m_122169_(targetX, targetY + yOffset, targetZ);
                    if (level.m_8055_(mutablePos).m_60795_() && !level.m_8055_(mutablePos.m_7495_()).m_60795_()) {
                        targetY = mutablePos.m_123342_();
                        validPosition = true;
                        break;
                    }
                }
                if (!validPosition) continue;
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                // The sight test starts at eye height above the candidate, matching where the
                // mob's eyes would be.
                Vec3 candidateEyePos = targetPos.m_82520_(0, mob.m_20192_(), 0);
                HitResult result = level.m_45547_(new ClipContext(candidateEyePos, soundPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                if (result.m_6662_() == HitResult.Type.MISS) {
                    if (hasPath(mob, targetPos, mob, false)) return targetPos;
                }
            }
        }
        return null;
    }

    /**
     * Same random then wall-hiding flee as the non-shelter branch of selectAndSetFleeTarget, but
     * with no spot found it changes nothing, and it leaves ShelterSelectionNeeded alone.
     */
    private static void fleeRandomly(Mob mob, Vec3 dangerPos) {
        if (mob instanceof PathfinderMob pathfinder) {
            Vec3 pos = DefaultRandomPos.m_148407_(pathfinder, 12, 6, dangerPos);
            if (pos == null) pos = findWallHidingPos(pathfinder, dangerPos, 12, 6);
            if (pos != null) {
                double fleeSpeed = ModLogicUtils.getFleeSpeed(mob);
                mob.getPersistentData().m_128359_("ShelterType", "RANDOM");
                mob.getPersistentData().m_128405_("ShelterPosX", (int) Math.floor(pos.f_82479_));
                mob.getPersistentData().m_128405_("ShelterPosY", (int) Math.floor(pos.f_82480_));
                mob.getPersistentData().m_128405_("ShelterPosZ", (int) Math.floor(pos.f_82481_));
                mob.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, fleeSpeed);
            }
        }
    }
}
