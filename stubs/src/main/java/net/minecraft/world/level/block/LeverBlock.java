// Stand-in for Minecraft's LeverBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    @Override protected boolean interactive() { return true; }
}
