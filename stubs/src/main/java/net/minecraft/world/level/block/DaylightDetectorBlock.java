// Stand-in for Minecraft's DaylightDetectorBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class DaylightDetectorBlock extends BaseEntityBlock {
    @Override protected boolean interactive() { return true; }
}
