// Stand-in for Minecraft's RepeaterBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class RepeaterBlock extends DiodeBlock {
    @Override protected boolean interactive() { return true; }
}
