// Stand-in for Minecraft's JukeboxBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class JukeboxBlock extends BaseEntityBlock {
    @Override protected boolean interactive() { return true; }
}
