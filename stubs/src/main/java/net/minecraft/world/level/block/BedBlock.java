// Stand-in for Minecraft's BedBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    @Override protected boolean interactive() { return true; }
}
