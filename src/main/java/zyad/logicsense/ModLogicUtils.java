/*
 * Decides how mobs react to danger: which alert sound a mob plays, whether a point lies in its
 * view cone, and where it runs to hide. A flee starts with selectAndSetFleeTarget, which picks a
 * house, golem, guard or random spot, stores it in the mob's persistent data under ShelterType and
 * ShelterPos keys, and adds a FleeGoal. While it runs, processShelterTick and the goal read that
 * data each tick; the goal only runs while ls_panicTicks is positive, a counter kept elsewhere.
 * Arrival clears the data and marks the mob as hiding; golem and guard shelters instead start a
 * WaitTimer.
 */
package zyad.logicsense;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Centralized utility class for the Logic Sense mod.
 * Consolidates shared logic for entity identification, sound playback,
 * sheltering, fleeing, and perception.
 */
public class ModLogicUtils {

    // --- Entity Identification Constants & Methods ---

    /**
     * Checks if an entity is considered a "Protector" (an entity that can shelter
     * villagers).
     * This includes IronGolems and GuardVillagers mod entities.
     */
    public static boolean isProtector(LivingEntity entity) {
        // Null is treated as not a protector, so callers can pass a possibly absent target
        // straight in.
        if (entity == null)
            return false;
        if (entity instanceof IronGolem)
            return true;

        // Besides iron golems, only the entity type registered as guardvillagers:guard counts,
        // matched on both namespace and path.
        ResourceLocation regName = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        return regName != null &&
                regName.getNamespace().equals("guardvillagers") &&
                regName.getPath().equals("guard");
    }

    /**
     * Checks if an entity is specifically the GuardVillagers mod's 'guard' entity.
     */
    public static boolean isGuard(LivingEntity entity) {
        if (entity == null)
            return false;
        ResourceLocation regName = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        return regName != null &&
                regName.getNamespace().equals("guardvillagers") &&
                regName.getPath().equals("guard");
    }

    /**
     * Matched as substrings of a registry path, so any path containing one of these words counts.
     */
    private static final Set<String> PILLAGE_KEYWORDS = Set.of(
            "legioner", "skirmisher", "bastioneer", "heavy", "archer", "guard", "captain", "cavalry");

    /**
     * Broad check for pillage-related mobs based on path keywords.
     */
    public static boolean hasPillageMobKeywords(String entityPath) {
        // A path of "skeleton_archer" returns true because it contains "archer".
        if (entityPath == null)
            return false;
        for (String keyword : PILLAGE_KEYWORDS) {
            if (entityPath.contains(keyword))
                return true;
        }
        return false;
    }

    // --- Alerting & Sound Methods ---

    /**
     * Plays a localized alert sound for a specific mob.
     * 
     * @param mob                   The mob playing the sound.
     * @param includeBroadPillageCheck Whether to use broad keyword matching for hostile mobs.
     */
    public static void playAlertSound(Mob mob, boolean includeBroadPillageCheck) {
        // The last alert tick is kept in the mob's persistent data, so the cooldown is per mob and
        // not shared.
        long currentTime = mob.level().getGameTime();
        long lastAlert = mob.getPersistentData().getLong("LastLogicSenseAlertTime");
        long cooldown = BrainConfig.ALERT_SOUND_COOLDOWN.get();

        // Game time counts ticks at 20 per second. With the default 60-tick cooldown, an alert at
        // tick 1000 blocks further alerts until tick 1060. The stamp is written before the sound
        // is chosen, so a mob with no matching sound still uses up the cooldown.
        if (currentTime - lastAlert < cooldown)
            return;
        mob.getPersistentData().putLong("LastLogicSenseAlertTime", currentTime);

        SoundEvent sound = null;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.getType());
        // An unregistered type gives an empty string, so only the instanceof tests can match it.
        String idStr = id != null ? id.toString() : "";
        float customPitch = 1.0f;

        // The branches are tried in order and the first match wins, so a mob matching several gets
        // the earliest sound. Here the pitch falls in 0.75 to 0.85, giving the lowest voice.
        if (mob instanceof Vindicator ||
                idStr.equals("minecraft:vindicator") ||
                idStr.equals("it_takes_a_pillage:legioner") ||
                idStr.equals("it_takes_a_pillage:heavy") ||
                idStr.equals("it_takes_a_pillage:bastioneer")) {

            sound = SoundEvents.PILLAGER_CELEBRATE;
            customPitch = 0.75f + (mob.getRandom().nextFloat() * 0.1f);

        } else if (mob instanceof Pillager ||
                idStr.equals("it_takes_a_pillage:archer") ||
                idStr.equals("it_takes_a_pillage:skirmisher") ||
                idStr.equals("it_takes_a_pillage:pillager_captain") ||
                (includeBroadPillageCheck && isPillageMobBroad(mob))) {
            sound = SoundEvents.PILLAGER_CELEBRATE;
            customPitch = 1.3f + (mob.getRandom().nextFloat() * 0.2f);

        } else if (idStr.equals("guardvillagers:guard") || isGuard(mob)) {
            sound = SoundEvents.VILLAGER_TRADE;
            customPitch = 1.4f + (mob.getRandom().nextFloat() * 0.2f);

        } else if (mob instanceof Evoker) {
            sound = SoundEvents.EVOKER_CELEBRATE;
            customPitch = 1.3f;
        } else if (mob instanceof Illusioner) {
            sound = SoundEvents.ILLUSIONER_CAST_SPELL;
            customPitch = 1.3f;
        } else if (mob instanceof Witch) {
            sound = SoundEvents.WITCH_CELEBRATE;
            customPitch = 1.3f;
        }

        // Mobs matching no branch are silent, though they still used up the cooldown above.
        if (sound != null) {
            // A null player means no listener is left out, and the sound is filed under the
            // hostile category whatever the mob.
            mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), sound, SoundSource.HOSTILE, 4.0f,
                    customPitch);
        }
    }

    private static boolean isPillageMobBroad(LivingEntity entity) {
        if (entity == null)
            return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        if (id == null)
            return false;

        String namespace = id.getNamespace();
        String path = id.getPath();

        // Any path containing clay_golem, and the guard mod's guard, are excluded before the
        // namespace and keyword tests run.
        if (path.contains("clay_golem") || isGuard(entity))
            return false;

        // Because the namespace test uses contains, any namespace with "pillage" in it passes,
        // including it_takes_a_pillage.
        return namespace.contains("pillage") || namespace.equals("it_takes_a_pillage") || hasPillageMobKeywords(path);
    }

    // --- Perception Methods ---

    /**
     * Helper method to check if a target position is within a mob's field of view.
     */
    public static boolean isWithinFOV(Mob observer, Vec3 targetPos, double fovDegrees) {
        // Both vectors are normalized, so their dot product is the cosine of the angle between
        // them.
        Vec3 lookVec = observer.getViewVector(1.0F).normalize();
        Vec3 dirToTarget = targetPos.subtract(observer.getEyePosition()).normalize();
        // Clamping keeps rounding error from pushing the dot product past ±1, where acos would
        // return NaN and the check would always fail.
        double dot = Math.max(-1.0, Math.min(1.0, lookVec.dot(dirToTarget)));
        double angle = Math.toDegrees(Math.acos(dot));
        // The cone is split evenly around the look direction: with fovDegrees 90, a target 40
        // degrees off passes and one 50 degrees off does not.
        return angle <= fovDegrees / 2.0;
    }

    // --- Shelter & Flee Methods ---

    public static class ShelterCandidate {
        /**
         * GOLEM covers both iron golems and guard entities, since both are followed the same way.
         */
        public enum Type {
            HOUSE, GOLEM
        }

        public final Type type;
        public final BlockPos pos;
        /**
         * Squared distance from the mob, used only to compare candidates without a square root.
         */
        public final double distSqr;
        /**
         * Null for HOUSE candidates; set to the golem or guard for GOLEM ones.
         */
        @Nullable
        public final LivingEntity entity;

        public ShelterCandidate(Type type, BlockPos pos, double distSqr, @Nullable LivingEntity entity) {
            this.type = type;
            this.pos = pos;
            this.distSqr = distSqr;
            this.entity = entity;
        }
    }

    public static boolean isDangerNearbyForShelter(Mob mob, BlockPos pos,
            BiPredicate<Mob, LivingEntity> isEnemy,
            BiPredicate<Mob, LivingEntity> fears) {
        // The box reaches 5 blocks from the shelter block in every direction, an 11 by 11 by 11
        // cube.
        AABB area = new AABB(pos).inflate(5.0D);
        List<LivingEntity> nearby = mob.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != mob && e.isAlive() && (isEnemy.test(mob, e) || fears.test(mob, e)));
        return !nearby.isEmpty();
    }

    public static boolean isVillagerFactionMob(Mob mob) {
        // Guards are excluded so they are not sent to shelter like ordinary villagers.
        return mob instanceof Villager && !isGuard(mob);
    }

    @Nullable
    public static Vec3 findSafeHousePos(Villager villager) {
        if (villager.getBrain().hasMemoryValue(MemoryModuleType.HOME)) {
            // The get is safe because hasMemoryValue was checked just before.
            GlobalPos homePos = villager.getBrain().getMemory(MemoryModuleType.HOME).get();
            // A home in another dimension is unusable, so the code falls through to the bed scan.
            if (homePos.dimension() == villager.level().dimension()) {
                return Vec3.atBottomCenterOf(homePos.pos());
            }
        }

        Level level = villager.level();
        BlockPos pos = villager.blockPosition();
        // Scans a 31 by 9 by 31 box (8,649 blocks) and returns the first bed in scan order, not
        // the nearest one.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-15, -4, -15), pos.offset(15, 4, 15))) {
            if (level.getBlockState(p).is(BlockTags.BEDS)) {
                return Vec3.atBottomCenterOf(p);
            }
        }
        return null;
    }

    @Nullable
    public static ShelterCandidate findNearestShelter(Mob mob,
            BiPredicate<Mob, LivingEntity> isEnemy,
            BiPredicate<Mob, LivingEntity> fears) {
        Level level = mob.level();
        Vec3 mobPos = mob.position();
        ShelterCandidate best = null;
        long gameTime = level.getGameTime();

        if (mob instanceof Villager villager && !isGuard(villager)) {
            Vec3 homeVec = findSafeHousePos(villager);
            if (homeVec != null) {
                BlockPos homePos = BlockPos.containing(homeVec.x, homeVec.y, homeVec.z);
                // The ignore time is keyed by the home's packed position, so each house has its
                // own timer.
                String key = "IgnoredHouse_" + homePos.asLong();
                long ignoredUntil = mob.getPersistentData().getLong(key);
                // The house is skipped while that tick lies in the future. Otherwise an enemy or
                // feared entity within 5 blocks of it starts the timer and skips it too.
                if (gameTime >= ignoredUntil) {
                    if (isDangerNearbyForShelter(mob, homePos, isEnemy, fears)) {
                        // 600 ticks is 30 seconds: danger seen at tick 2000 hides the house until
                        // tick 2600.
                        mob.getPersistentData().putLong(key, gameTime + 600L);
                    } else {
                        double dist = mobPos.distanceToSqr(Vec3.atCenterOf(homePos));
                        best = new ShelterCandidate(ShelterCandidate.Type.HOUSE, homePos, dist, null);
                    }
                }
            }
        }

        // The search reaches 20 blocks beyond the mob's bounding box; a golem or guard replaces
        // the current best only when strictly closer.
        List<IronGolem> golems = level.getEntitiesOfClass(IronGolem.class, mob.getBoundingBox().inflate(20.0D));
        for (IronGolem golem : golems) {
            if (golem.isAlive()) {
                double dist = mobPos.distanceToSqr(golem.position());
                // On equal distance the earlier candidate stays, so the house beats a golem at the
                // same distance.
                if (best == null || dist < best.distSqr) {
                    best = new ShelterCandidate(ShelterCandidate.Type.GOLEM, golem.blockPosition(), dist, golem);
                }
            }
        }
        List<Mob> guards = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(20.0D),
                e -> ModLogicUtils.isGuard(e));
        for (Mob guard : guards) {
            if (guard.isAlive()) {
                double dist = mobPos.distanceToSqr(guard.position());
                if (best == null || dist < best.distSqr) {
                    // Guards are stored with the GOLEM type so later code follows them exactly
                    // like golems.
                    best = new ShelterCandidate(ShelterCandidate.Type.GOLEM, guard.blockPosition(), dist, guard);
                }
            }
        }
        return best;
    }

    public static double getFleeSpeed(Mob mob) {
        // Flee speed scales the mob's own movement speed attribute, so faster mobs flee faster.
        double baseSpeed = mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
        double factor;
        if (mob instanceof Villager) {
            factor = 1.50;
        } else if (mob instanceof Animal && !isGuard(mob)) {
            // Animals get a much larger factor: a base of 0.25 gives 1.5, where a villager at 0.5
            // gives 0.75.
            factor = 6.0;
        } else {
            factor = 1.50;
        }
        return baseSpeed * factor;
    }

    /**
     * Walks the mob to a fixed point given at construction; a golem target is its block position
     * when chosen and is not updated if the golem moves.
     */
    public static class FleeGoal extends Goal {
        private final Mob mob;
        private final Vec3 target;
        private final double speed;

        public FleeGoal(Mob mob, Vec3 target, double speed) {
            this.mob = mob;
            this.target = target;
            this.speed = speed;
            // The MOVE flag makes this goal compete with other movement goals, and priority 0 from
            // the caller lets it win.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            CompoundTag data = mob.getPersistentData();
            // Both the panic counter and a stored shelter type are needed, so clearing either one
            // ends the flee on the next check.
            return data.getInt("ls_panicTicks") > 0 && !data.getString("ShelterType").isEmpty() && target != null;
        }

        @Override
        public boolean canContinueToUse() {
            CompoundTag data = mob.getPersistentData();
            return data.getInt("ls_panicTicks") > 0 && !data.getString("ShelterType").isEmpty()
                    && mob.distanceToSqr(target) > 2.0D;
        }

        @Override
        public void start() {
            if (mob.getNavigation() instanceof GroundPathNavigation nav) {
                // Door opening is turned on only for ground navigation; other navigation types
                // rely on handleDoorsDuringFlee alone.
                nav.setCanOpenDoors(true);
            }
            mob.getNavigation().moveTo(target.x, target.y, target.z, speed);
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            // A fresh path is asked for whenever the last one ends, so a path cut short or failed
            // is retried every tick.
            if (mob.getNavigation().isDone()) {
                mob.getNavigation().moveTo(target.x, target.y, target.z, speed);
            }
            handleDoorsDuringFlee(mob);
        }
    }

    public static void handleDoorsDuringFlee(Mob mob) {
        Level level = mob.level();
        BlockPos mobPos = mob.blockPosition();
        CompoundTag data = mob.getPersistentData();

        // Checks a 3 by 2 by 3 box at the mob's feet and head level, opening every closed door in
        // it.
        for (BlockPos p : BlockPos.betweenClosed(mobPos.offset(-1, 0, -1), mobPos.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(p);
            if (state.getBlock() instanceof DoorBlock door && !state.getValue(DoorBlock.OPEN)) {
                door.setOpen(null, level, state, p, true);
                // Only one door is remembered; when several open in one tick the last one in scan
                // order is kept.
                data.putInt("LastDoorX", p.getX());
                data.putInt("LastDoorY", p.getY());
                data.putInt("LastDoorZ", p.getZ());
                data.putBoolean("HasLastDoor", true);
            }
        }
        if (data.getBoolean("HasLastDoor")) {
            BlockPos doorPos = new BlockPos(data.getInt("LastDoorX"), data.getInt("LastDoorY"), data.getInt("LastDoorZ"));
            // 2.25 is 1.5 squared, so the door closes once the mob is more than 1.5 blocks from
            // its centre.
            if (mob.distanceToSqr(Vec3.atCenterOf(doorPos)) > 2.25D) {
                BlockState doorState = level.getBlockState(doorPos);
                if (doorState.getBlock() instanceof DoorBlock door && doorState.getValue(DoorBlock.OPEN)) {
                    door.setOpen(null, level, doorState, doorPos, false);
                }
                // The record is dropped even if the block is no longer an open door, so a missing
                // door is not checked again.
                data.remove("HasLastDoor");
                data.remove("LastDoorX");
                data.remove("LastDoorY");
                data.remove("LastDoorZ");
            }
        }
    }

    public static void selectAndSetFleeTarget(Mob mob, Vec3 dangerPos,
            BiPredicate<Mob, LivingEntity> isEnemy,
            BiPredicate<Mob, LivingEntity> fears) {
        CompoundTag data = mob.getPersistentData();
        // Clearing this flag first marks the request as handled, whatever target is found below.
        data.putBoolean("ShelterSelectionNeeded", false);
        double fleeSpeed = ModLogicUtils.getFleeSpeed(mob);
        // Old flee goals are removed first so repeated calls never stack several goals aiming at
        // different targets.
        removeFleeGoals(mob);

        if (ModLogicUtils.isVillagerFactionMob(mob)) {
            // Only plain villagers look for shelter; if none is found they fall through to the
            // random flee below like other mobs.
            ShelterCandidate best = ModLogicUtils.findNearestShelter(mob, isEnemy, fears);
            if (best != null) {
                Vec3 targetVec = Vec3.atCenterOf(best.pos);
                if (best.type == ShelterCandidate.Type.GOLEM && best.entity != null) {
                    data.putString("ShelterType", "GOLEM");
                    data.putInt("ShelterPosX", best.pos.getX());
                    data.putInt("ShelterPosY", best.pos.getY());
                    data.putInt("ShelterPosZ", best.pos.getZ());
                    data.putInt("ShelterEntityId", best.entity.getId());
                    // A zero WaitTimer lets processShelterTick start the wait on arrival.
                    data.putInt("WaitTimer", 0);
                } else {
                    data.putString("ShelterType", "HOUSE");
                    data.putInt("ShelterPosX", best.pos.getX());
                    data.putInt("ShelterPosY", best.pos.getY());
                    data.putInt("ShelterPosZ", best.pos.getZ());
                }
                mob.goalSelector.addGoal(0, new FleeGoal(mob, targetVec, fleeSpeed));
                return;
            }
        }

        if (mob instanceof PathfinderMob pathfinder) {
            // Asks for a spot up to 12 blocks away horizontally and 6 vertically, away from the
            // danger.
            Vec3 randomFlee = DefaultRandomPos.getPosAway(pathfinder, 12, 6, dangerPos);
            if (randomFlee == null) {
                // The fallback rolls a new random spot itself, so it can succeed where the first
                // try failed.
                randomFlee = ModLogicUtils.findWallHidingPos(pathfinder, dangerPos, 12, 6);
            }

            if (randomFlee != null) {
                data.putString("ShelterType", "RANDOM");
                // The block holding the spot: x = -3.5 stores -4, while 3.5 stores 3.
                data.putInt("ShelterPosX", (int) Math.floor(randomFlee.x));
                data.putInt("ShelterPosY", (int) Math.floor(randomFlee.y));
                data.putInt("ShelterPosZ", (int) Math.floor(randomFlee.z));
                mob.goalSelector.addGoal(0, new FleeGoal(mob, randomFlee, fleeSpeed));
            } else {
                data.putString("ShelterType", "NONE");
                // With nowhere to go the mob stops; the NONE type still marks the selection as
                // made.
                mob.getNavigation().stop();
            }
        } else {
            data.putString("ShelterType", "NONE");
            mob.getNavigation().stop();
        }
    }

    /**
     * Meant to run each tick while sheltering; it does nothing until a shelter type has been
     * stored.
     */
    public static void processShelterTick(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        String shelterType = data.getString("ShelterType");
        if (shelterType.isEmpty())
            return;

        BlockPos shelterPos = new BlockPos(data.getInt("ShelterPosX"), data.getInt("ShelterPosY"),
                data.getInt("ShelterPosZ"));
        // Squared radii: a house counts as reached within about 1.73 blocks, other shelters within
        // 2 blocks.
        double threshold = "HOUSE".equals(shelterType) ? 3.0D : 4.0D;

        if (mob.distanceToSqr(Vec3.atCenterOf(shelterPos)) <= threshold) {
            mob.getNavigation().stop();
            if ("GOLEM".equals(shelterType)) {
                // The timer is set only when zero, so standing by the golem does not restart the
                // 100-tick wait each tick; it is not counted down here.
                if (data.getInt("WaitTimer") == 0)
                    data.putInt("WaitTimer", 100);
            } else {
                if (mob instanceof Villager)
                    closeNearbyDoors(mob);
                removeFleeGoals(mob);
                clearShelterData(data);
                // From here the mob is marked as hiding and no shelter data remains, so FleeGoal
                // can no longer run.
                data.putBoolean("ls_isHiding", true);
            }
        } else if (data.getInt("WaitTimer") > 0) {
            // Leaving the golem's radius resets the wait, so it starts over on the next arrival.
            data.putInt("WaitTimer", 0);
        }
    }

    private static void removeFleeGoals(Mob mob) {
        // The goals are collected into a list first because removing them while streaming the goal
        // set would change it during iteration.
        mob.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(g -> g instanceof FleeGoal)
                .toList()
                .forEach(g -> mob.goalSelector.removeGoal(g));
    }

    /**
     * Also forgets the last opened door, so a door opened while fleeing is no longer closed
     * automatically.
     */
    public static void clearShelterData(CompoundTag data) {
        data.remove("ShelterType");
        data.remove("ShelterPosX");
        data.remove("ShelterPosY");
        data.remove("ShelterPosZ");
        data.remove("ShelterEntityId");
        data.remove("WaitTimer");
        data.remove("HasLastDoor");
        data.remove("LastDoorX");
        data.remove("LastDoorY");
        data.remove("LastDoorZ");
    }

    public static void closeNearbyDoors(Mob mob) {
        Level level = mob.level();
        BlockPos mobPos = mob.blockPosition();
        // Same 3 by 2 by 3 box as handleDoorsDuringFlee, here closing every open door.
        for (BlockPos p : BlockPos.betweenClosed(mobPos.offset(-1, 0, -1), mobPos.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(p);
            if (state.getBlock() instanceof DoorBlock door && state.getValue(DoorBlock.OPEN)) {
                door.setOpen(null, level, state, p, false);
            }
        }
    }

    @Nullable
    public static Vec3 findWallHidingPos(PathfinderMob mob, Vec3 dangerPos,
            int radius, int height) {
        Vec3 randomPos = DefaultRandomPos.getPosAway(mob, radius, height, dangerPos);
        if (randomPos == null)
            return null;
        BlockPos basePos = BlockPos.containing(randomPos);
        Level level = mob.level();
        // Scans a 7 by 5 by 7 box around the random spot for a two-block-high air gap beside a
        // solid wall; the first in scan order wins.
        for (BlockPos p : BlockPos.betweenClosed(basePos.offset(-3, -2, -3), basePos.offset(3, 2, 3))) {
            if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()) {
                if (isSolidWall(level, p.north()) || isSolidWall(level, p.south()) || isSolidWall(level, p.east())
                        || isSolidWall(level, p.west())) {
                    // If no such gap exists the plain random spot is returned, so the result is
                    // null only when getPosAway fails.
                    return Vec3.atBottomCenterOf(p);
                }
            }
        }
        return randomPos;
    }

    public static boolean isSolidWall(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Leaves are excluded so a mob does not treat foliage as a wall to hide against.
        return state.isSolidRender(level, pos) && !state.is(BlockTags.LEAVES);
    }
}
