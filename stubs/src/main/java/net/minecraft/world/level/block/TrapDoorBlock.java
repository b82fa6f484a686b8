// Stand-in for Minecraft's TrapDoorBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
    @Override protected boolean interactive() { return true; }
}
