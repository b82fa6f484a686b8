// Stand-in for Minecraft's NoteBlock: a block whose use does something (returns SUCCESS/CONSUME).
package net.minecraft.world.level.block;

public class NoteBlock extends Block {
    @Override protected boolean interactive() { return true; }
}
