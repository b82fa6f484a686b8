// Stand-in for Minecraft's HorizontalDirectionalBlock: base of blocks facing a horizontal direction.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
}
