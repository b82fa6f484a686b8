// Stand-in for Minecraft's Raid: a raid around a village centre (the stand-in world has one only when a test adds it).
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

public class Raid {
    private final BlockPos center;
    public Raid(BlockPos center) { this.center = center; }
    public BlockPos getCenter() { return center; }
}
