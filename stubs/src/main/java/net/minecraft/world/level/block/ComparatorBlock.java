// Stand-in for Minecraft's ComparatorBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class ComparatorBlock extends DiodeBlock implements EntityBlock {
    @Override protected boolean interactive() { return true; }
}
