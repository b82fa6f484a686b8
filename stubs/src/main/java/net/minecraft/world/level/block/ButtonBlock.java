// Stand-in for Minecraft's ButtonBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    @Override protected boolean interactive() { return true; }
}
