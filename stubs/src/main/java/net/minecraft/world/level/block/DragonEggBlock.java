// Stand-in for Minecraft's DragonEggBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class DragonEggBlock extends FallingBlock {
    @Override protected boolean interactive() { return true; }
}
