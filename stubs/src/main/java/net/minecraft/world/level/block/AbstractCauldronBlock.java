// Stand-in for Minecraft's AbstractCauldronBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
    @Override protected boolean interactive() { return true; }
}
