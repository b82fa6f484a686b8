// Stand-in for Minecraft's GroundPathNavigation: the walking navigation; when allowed, its paths pass closed doors.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    // Doors a mob can open by hand (not iron ones) do not block its path.
    @Override protected boolean canPassThrough(BlockState state) {
        return canOpenDoors && state.m_60734_() instanceof DoorBlock && !state.m_60713_(Blocks.IRON_DOOR);
    }
}
