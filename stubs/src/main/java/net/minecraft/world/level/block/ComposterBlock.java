// Stand-in for Minecraft's ComposterBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class ComposterBlock extends Block {
    @Override protected boolean interactive() { return true; }
}
