// Stand-in for Minecraft's SweetBerryBushBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends BushBlock {
    @Override protected boolean interactive() { return true; }
}
