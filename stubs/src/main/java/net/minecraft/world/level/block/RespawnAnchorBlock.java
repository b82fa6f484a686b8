// Stand-in for Minecraft's RespawnAnchorBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class RespawnAnchorBlock extends Block {
    @Override protected boolean interactive() { return true; }
}
