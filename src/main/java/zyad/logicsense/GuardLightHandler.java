/*
 * Keeps a light block at the head position of each eligible guard mob so the mob carries a moving
 * torch light, gated by AdditionsConfig.ENABLE_TORCH_GUARD. The per-tick handler treats the torch
 * as on when LIGHT_POSITIONS has an entry for the mob's UUID. It turns the light on when
 * LogicSenseLib says so and moves the block as the mob moves. It turns the light off in rain, when
 * the upper half of the mob's box is in water, or when the stay-on test fails. Death, leaving the
 * level and level unload remove the recorded block together with its entry. setLight is the only
 * method that adds entries.
 */
package zyad.logicsense;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "logicsense")
public class GuardLightHandler {

    /**
     * Value written into LightBlock.f_153657_ each time setLight places a block.
     */
    private static final int TORCH_LIGHT_LEVEL = 14;

    /**
     * An entry means the torch is on for that mob. It holds the single light block position placed
     * for it, with its level's dimension. Entries from every level share this map.
     */
    private static final Map<UUID, GlobalPos> LIGHT_POSITIONS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onMobTick(LivingEvent.LivingTickEvent event) {
        if (!AdditionsConfig.ENABLE_TORCH_GUARD.get()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!LogicSenseLib.isEligibleTorchGuard(mob)) return;

        Level level = mob.m_9236_();
        if (level.m_5776_()) return;

        UUID uuid = mob.m_20148_();
        BlockPos currentHeadPos = mob.m_20183_().m_7494_();

        GlobalPos lastLight = LIGHT_POSITIONS.get(uuid);
        BlockPos lastLightPos = lastLight != null ? lastLight.m_122646_() : null;
        // Only the map entry decides this; whether the block is still in the world is not checked
        // here.
        boolean isTorchOn = lastLightPos != null;

        // Remove a stray light block left at the head position while the torch is off, unless it
        // is another mob's recorded torch
        if (!isTorchOn && level.m_8055_(currentHeadPos).m_60713_(Blocks.f_152480_)
                && !LIGHT_POSITIONS.containsValue(GlobalPos.m_122643_(level.m_46472_(), currentHeadPos))) {
            removeLightBlock(level, currentHeadPos);
        }

        // Either condition turns the torch off and ends the tick, so no light is placed or moved
        // while it holds.
        if (LogicSenseLib.isRainingOnMob(mob) || isUpperHalfInWater(mob)) {
            if (isTorchOn) {
                clearMobLight(mob);
            }
            return;
        }

        if (!isTorchOn) {
            if (mob.f_19797_ % 5 == 0 && LogicSenseLib.shouldTurnOnTorch(mob)) {
                setLight(level, currentHeadPos, uuid);
            }
        } else {
            if (mob.f_19797_ % 40 == 0) {
                if (!LogicSenseLib.shouldStayOnTorch(mob)) {
                    clearMobLight(mob);
                    return;
                }
            }

            // The old block is cleared before the new one is placed. If setLight refuses the new
            // cell, the entry keeps the old position, so the next even tick tries the move again.
            if (mob.f_19797_ % 2 == 0 && !currentHeadPos.equals(lastLightPos)) {
                removeLightBlock(level, lastLightPos);
                setLight(level, currentHeadPos, uuid);
            }
        }
    }

    /**
     * Keeps only the part of the bounding box from its vertical midpoint to its top. It then tests
     * each block cell this part spans for a fluid in FluidTags.f_13131_ and returns on the first
     * match. For example, a box from y=64.0 to y=65.8 gives midY 64.9, so the lowest 0.9 is
     * ignored.
     */
    private static boolean isUpperHalfInWater(Mob mob) {
        AABB box = mob.m_20191_();
        double midY = box.f_82289_ + (box.f_82292_ - box.f_82289_) * 0.5;
        AABB upperHalfBox = new AABB(box.f_82288_, midY, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);

        BlockPos minPos = BlockPos.m_274561_(upperHalfBox.f_82288_, upperHalfBox.f_82289_, upperHalfBox.f_82290_);
        BlockPos maxPos = BlockPos.m_274561_(upperHalfBox.f_82291_, upperHalfBox.f_82292_, upperHalfBox.f_82293_);

        Level level = mob.m_9236_();
        for (BlockPos pos : BlockPos.m_121940_(minPos, maxPos)) {
            if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A block is placed only when the cell passes m_60795_() or already holds a light block, so
     * other blocks are not overwritten. The UUID is recorded only on placement, and the new
     * position replaces any earlier entry for the same mob.
     */
    private static void setLight(Level level, BlockPos pos, UUID uuid) {
        BlockState currentState = level.m_8055_(pos);

        if (currentState.m_60795_() || currentState.m_60713_(Blocks.f_152480_)) {
            level.m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, TORCH_LIGHT_LEVEL), 2);
            LIGHT_POSITIONS.put(uuid, GlobalPos.m_122643_(level.m_46472_(), pos));
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.m_5776_()) {
            // Only entries in the unloading level's dimension are cleared; other levels keep
            // theirs. Positions that fail the check are dropped without removing the block.
            LIGHT_POSITIONS.forEach((uuid, pos) -> {
                if (pos.m_122640_() != level.m_46472_()) return;
                if (level.m_46805_(pos.m_122646_())) {
                    removeLightBlock(level, pos.m_122646_());
                }
                LIGHT_POSITIONS.remove(uuid);
            });
        }
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Mob mob) {
            if (!mob.m_9236_().m_5776_() && LogicSenseLib.isEligibleTorchGuard(mob)) {
                clearMobLight(mob);
            }
        }
    }

    @SubscribeEvent
    public static void onMobLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof Mob mob) {
            if (!mob.m_9236_().m_5776_() && LogicSenseLib.isEligibleTorchGuard(mob)) {
                clearMobLight(mob);
            }
        }
    }

    /**
     * The entry is removed first, and the returned position is used, so a second call for the same
     * mob does nothing. The block is looked up in the mob's current level, not in the dimension
     * stored in the GlobalPos.
     */
    private static void clearMobLight(Mob mob) {
        UUID uuid = mob.m_20148_();
        GlobalPos lastLightPos = LIGHT_POSITIONS.remove(uuid);
        if (lastLightPos != null) {
            removeLightBlock(mob.m_9236_(), lastLightPos.m_122646_());
        }
    }

    /**
     * A cell is cleared only if it still holds a light block, so anything placed there since is
     * left alone. It uses flag 2, the same flag as setLight.
     */
    private static void removeLightBlock(Level level, BlockPos pos) {
        if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!AdditionsConfig.ENABLE_TORCH_GUARD.get()) return;

        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Mob mob) {
            if (!LogicSenseLib.isEligibleTorchGuard(mob)) return;

            BlockPos pos = mob.m_20183_();
            BlockPos[] positionsToCheck = {
                    pos, pos.m_7494_(), pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()
            };

            for (BlockPos p : positionsToCheck) {
                if (event.getLevel().m_8055_(p).m_60713_(Blocks.f_152480_)) {
                    event.getLevel().m_7471_(p, false);
                }
            }
        }
    }
}
