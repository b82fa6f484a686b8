// Stand-in for Minecraft's BellBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class BellBlock extends BaseEntityBlock {
    @Override protected boolean interactive() { return true; }
}
