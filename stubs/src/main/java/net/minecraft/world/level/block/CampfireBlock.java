// Stand-in for Minecraft's CampfireBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class CampfireBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    @Override protected boolean interactive() { return true; }
}
