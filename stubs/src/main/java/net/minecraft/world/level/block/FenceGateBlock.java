// Stand-in for Minecraft's FenceGateBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    @Override protected boolean interactive() { return true; }
}
